/*
 * Sends workflow to-do notifications for the quick-menu entry cached under a work key. It adds a
 * to-do when a request is returned or awaits approval, and marks to-dos handled once that changes.
 * Each method looks the menu up in CacheActiviti and does nothing if it is absent or lacks the
 * apply data or approval route it needs. approveMessageAdd may also email the recipient, filling
 * the menu's email template from the map stored by setVariables on the same thread, so that call
 * must come first for the template to see current values.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.activiti.param.WorkFlowQuickMenuParam;
import cn.brarilin.activiti.util.ActivitiUtils;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.base.common.CacheBase;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheConfig;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ActivitiSendMessageServiceImpl implements ActivitiSendMessageService{
    @Autowired
    private NotificationService messageService;
    @Autowired
    private ActivitiService activitiService;
    /**
     * Spring beans are singletons by default, so each calling thread keeps its own map: whatever
     * its latest setVariables passed in.
     */
    private final ThreadLocal<Map> variables = ThreadLocal.withInitial(HashMap::new);

    @Override
    public void setVariables(Map variables)
    {
        // Replaces only the calling thread's map; a thread that never called this reads the
        // initial empty HashMap.
        this.variables.set(variables);
    }

    @Override
    public void applyMessageAdd(String workKey,String toUser,String fromUser,String url)
    {
        WorkFlowQuickMenuParam menu= CacheActiviti.getWorkFlowQuickMenu(workKey);
        if(menu!=null&&menu.getApply()!=null)
        {
            String name=(String)menu.getApply().get("name");
            // The shown name comes from the menu's apply map, while the link is the url the caller
            // passes in.
            String content="您有一条“"+name+"”被退回";
            messageService.sendTodoMessage(toUser,fromUser,menu.getWorkKey(),content,url,name);
        }

    }
    @Override
    public void applyMessageMin(String workKey,String toUser,String fromUser,String url)
    {
        WorkFlowQuickMenuParam menu=CacheActiviti.getWorkFlowQuickMenu(workKey);
        if(menu!=null&&menu.getApply()!=null)
        {
            // fromUser is passed as both parties, so the to-do marked handled is the sender's own.
            messageService.sendHandleTodoMessage(fromUser,fromUser,menu.getWorkKey(),url);
        }
    }

    @Override
    public void approveMessageAdd(String workKey, String toUser, String fromUser)
    {
        WorkFlowQuickMenuParam menu= CacheActiviti.getWorkFlowQuickMenu(workKey);
        if(menu!=null&&menu.returnAuthPageRoute()!=null)
        {
            String url=menu.returnAuthPageRoute();
            String name=menu.getName();
            String content="您有一条“"+name+"”待审批";
            String sendDetial= CacheConfig.getSyetemConfigValue("system.todoMsgDetial");
            // Only the text TRUE, in any letter case, enables the detailed body, and only for
            // menus with a watch title; an empty page text keeps the default line.
            if(StringUtil.equalsIgnoreCase(sendDetial,"TRUE"))
            {
                if(StringUtil.isNotEmpty(menu.getWatchTitle()))
                {
                    String html=activitiService.getAuthPendingPageInfoText(workKey,toUser);
                    if(StringUtil.isNotEmpty(html))
                    {
                        content=html;
                    }
                }
            }
            messageService.sendTodoMessage(toUser,fromUser,menu.getWorkKey(),content,url,name);
            Map map= CacheBase.getRemindConfigByUserId(toUser);
            if(map!=null)
            {
                Map system=(Map)map.get("TODO");
                if(system==null||system.get("EMAIL")==null||(Boolean)system.get("EMAIL"))
                {
                    Map paramMap=new HashMap();
                    String userEmail=((CommonService)SpringInit.getBean(CommonService.class)).getTransValue("USER_MAIL", toUser);
                    if(StringUtil.isNotEmpty(userEmail)&&StringUtil.isNotEmpty(content))
                    {
                        // A menu email template overrides content, with its placeholders filled
                        // from the variables set on the calling thread.
                        if(StringUtil.isNotEmpty(menu.getEmail())){
                            paramMap.put("CONTENT", ActivitiUtils.replaceParam(menu.getEmail(), variables.get()));
                        }else{
                            paramMap.put("CONTENT",content);
                        }
                        paramMap.put("TODO_NAME",name);
                        ((NotificationService)SpringInit.getBean(NotificationService.class)).send("EMAIL", fromUser, "TODO_MSG", userEmail, paramMap,true);
                    }
                }
            }
        }
    }
    @Override
    public void approveMessageMin(String workKey,List<String> user)
    {
        WorkFlowQuickMenuParam menu=CacheActiviti.getWorkFlowQuickMenu(workKey);
        if(menu!=null&&menu.returnAuthPageRoute()!=null)
        {
            String url=menu.returnAuthPageRoute();
            for(String id:user)
            {
                // Each listed user is both sender and recipient, clearing that user's own to-do
                // for this work key.
                messageService.sendHandleTodoMessage(id,id,menu.getWorkKey(),url);
            }
        }
    }


}
