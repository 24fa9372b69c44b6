/*
 * Sends workflow to-do notifications for a workKey. Each method looks up the cached quick menu,
 * builds a message text, and passes it to the messaging service as either a to-do or a handled
 * to-do. approveMessageAdd also mails the recipient through the notification service when their
 * remind settings allow it. That mail can use the pending-page summary from WorkService or the
 * menu's email template in place of the default text. The template is filled from a per-thread
 * variable map, so setVariables must run on the same thread before approveMessageAdd for those
 * placeholders to resolve.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.base.common.CacheBase;
import cn.brarilin.im.service.MessageService;
import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.common.CacheConfig;
import cn.brarilin.system.service.CommonService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.activimpl.utils.WorkUtils;
import cn.brarilin.workflow.common.service.WorkSendMessageService;
import cn.brarilin.workflow.common.service.WorkService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * describe:消息发送针对activiti实现的方法
 *
 */
@Service
public class WorkSendMessageServiceImpl implements WorkSendMessageService {

	@Autowired
	private WorkService workService;

	// 用于替换邮件模板参数的流程变量
	private final ThreadLocal<Map> variables = ThreadLocal.withInitial(HashMap::new);
	public static final Logger log = LoggerFactory.getLogger(WorkSendMessageServiceImpl.class);

	@Autowired
	private MessageService messageService;

	@Override
	public void setVariables(Map variables){
		// Kept for the calling thread and read by later approveMessageAdd calls on that thread
		// until it is replaced.
		this.variables.set(variables);
	}

    @Override
    public void applyMessageAdd(String workKey, String toUser, String fromUser, String url) {
		// Nothing is sent unless the workKey has a quick menu with apply settings.
		WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
		if (menu != null && menu.getApply() != null) {
			String name = menu.getApply().get("name");
			String content = "您有一条“" + name + "”被退回";
			// The apply name appears both inside the text and as the title argument; a menu
			// without a name entry puts null into the text.
			messageService.sendTodoMessage(toUser, fromUser, menu.getWorkKey(), content, url, name);
		}
    }

    @Override
    public void applyMessageMin(String workKey, String toUser, String fromUser, String url) {
		log.error("此处尚未实现-申请时提示信息发送的功能");
    }

	@Override
	public void approveMessageAdd(String workKey, String toUser, String fromUser) {
		//获取待办查看时的标题
		WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
		if (menu != null && menu.returnAuthPageRoute() != null) {
			String url = menu.returnAuthPageRoute();
			String name = menu.getName();
			String content = "您有一条“" + name + "”待审批";
			String sendDetial = CacheConfig.getSyetemConfigValue("system.todoMsgDetial");
			// The detailed text replaces the default only when the system setting is TRUE in any
			// letter case, the menu has a watch title, and WorkService returns non-empty text for
			// this recipient.
			if (StringUtil.equalsIgnoreCase(sendDetial, "TRUE")) {
				if (StringUtil.isNotEmpty(menu.getWatchTitle())) {
					String html = workService.getAuthPendingPageInfoText(workKey, toUser);
					if (StringUtil.isNotEmpty(html)) {
						content = html;
					}
				}
			}
			messageService.sendTodoMessage(toUser, fromUser, menu.getWorkKey(), content, url, name);
			// 获取用户设置的提醒信息
			Map map = CacheBase.getRemindConfigByUserId(toUser);
			if (null != map) {
				// 代办提醒配置文件
				Map system = (Map) map.get("TODO");
				// 判断为空或者用户设置接受邮件为true才发送邮件
				if (null == system || null == system.get("EMAIL") || (boolean) system.get("EMAIL")) {
					Map paramMap = new HashMap();
					// The address comes from translating the user id under the USER_MAIL code; an
					// empty address means no mail is sent.
					String userEmail = ((CommonService) SpringInit.getBean(CommonService.class)).getTransValue("USER_MAIL", toUser);
					if (StringUtil.isNotEmpty(userEmail) && StringUtil.isNotEmpty(content)) {
						// The menu's own email template takes precedence over the content built
						// above. Its placeholders are filled from whatever map setVariables stored
						// last on this thread.
						if (StringUtil.isNotEmpty(menu.getEmail())) {
							paramMap.put("CONTENT", WorkUtils.replaceParam(menu.getEmail(), variables.get()));
						} else {
							paramMap.put("CONTENT", content);
						}
						paramMap.put("TODO_NAME", name);
						((NotificationService) SpringInit.getBean(NotificationService.class)).send("EMAIL", fromUser, "TODO_MSG", userEmail, paramMap, true);
					}
				}
			}
		}
	}

	@Override
	public void approveMessageMin(String workKey, List<String> user) {
		// Each user's to-do for the process's auth page route is marked as handled.
		WorkFlowQuickMenuParam menu = WorkCache.getWorkFlowQuickMenu(workKey);
		if (menu != null && menu.returnAuthPageRoute() != null) {
			String url = menu.returnAuthPageRoute();
			for (String id : user) {
				// The user id is passed as both sender and recipient of the handled notice.
				messageService.sendHandleTodoMessage(id, id, menu.getWorkKey(), url);
			}
		}
	}


}
