/*
 * Gathers the workflow quick-menu configs into one static list when the context starts. It first
 * parses the XML files under dynaConfig/activitiQuickMenu/, then reads the keys configured in the
 * database, and appends in that order. parseXml maps each task element's attributes and child
 * elements into a WorkFlowQuickMenuParam, and getFlowQuickMenuParam maps flat database keys into
 * the same shape. WorkCache.getWorkFlowQuickMenu reads the list through getQuickMenuList and
 * copies each entry into its cache. Nothing here clears the list, so each doInit call appends its
 * entries again.
 */
package cn.brarilin.workflow.activimpl.utils;

import cn.brarilin.system.util.CnicFace;
import cn.brarilin.system.util.FileUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringContextListener;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.common.service.WorkConfigValueService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.springframework.stereotype.Component;
import org.xml.sax.SAXException;

/**
 * 流程全局配置监听器
 */
@Component
public class WorkFlowConfigListener implements SpringContextListener {

    /**
     * This shared list is the same instance getQuickMenuList hands out, and the parse methods
     * append to it directly.
     */
    private static List<WorkFlowQuickMenuParam> menuList = new ArrayList<WorkFlowQuickMenuParam>();

    public static void doInit(){
        // Each array element is the full text of one file, and each is parsed separately. A file
        // whose XML fails to read adds nothing, and the remaining files are still parsed.
        String[] contents = FileUtil.listAllFileContents(SpringContextListenerForWorkflowUtil.getRealPath(),
                "dynaConfig/activitiQuickMenu/");
        for (int i = 0; i < contents.length; i++) {
            WorkFlowConfigListener.parseXml(contents[i]);
        }
        getWorkFLowConfigFromDb();
    }

    public static void getWorkFLowConfigFromDb(){
        WorkConfigValueService workConfigValueService = (WorkConfigValueService)
                CnicFace.getInterfaceService(WorkConfigValueService.class);
        List<String> workFlowKeys = workConfigValueService.getAllWorkFlowKeys();
        // A null or empty key list adds no database entries.
        if(workFlowKeys != null && workFlowKeys.size() > 0){
            for(String workFlowKey : workFlowKeys){
                Map<String, Object> workMap = workConfigValueService.getConfigValueMap(workFlowKey);
                // One entry per database key is appended after the entries from the XML files.
                WorkFlowQuickMenuParam quickMent = getFlowQuickMenuParam(workMap);
                menuList.add(quickMent);
            }
        }
    }

    public static WorkFlowQuickMenuParam getFlowQuickMenuParam(Map<String, Object> workMap){
        WorkFlowQuickMenuParam quickMent = new WorkFlowQuickMenuParam();
        System.out.println(workMap.get("apply_back_list_name"));
        quickMent.setWorkKey((String) workMap.get("workflow_key"));
        quickMent.setName((String) workMap.get("workflow_name"));
        // isMultiTask defaults to the string "FALSE" and is replaced only when the key is present.
        // parentTask is left unset when it is missing.
        quickMent.setIsMultiTask("FALSE");
        String isMultiTask = (String) workMap.get("isMultiTask");
        if (isMultiTask != null){
            quickMent.setIsMultiTask(isMultiTask);
        }
        String parentTask = (String) workMap.get("parentTask");
        if (parentTask != null){
            quickMent.setParentTask(parentTask);
        }
        String applyBackListName = (String) workMap.get("apply_back_list_name");
        String applyBackListUrl = (String) workMap.get("apply_back_list_url");
        // The apply map holds name and url. Either can be null when its key is absent.
        Map map = new HashMap();
        map.put("name", applyBackListName);
        map.put("url", applyBackListUrl);
        quickMent.setApply(map);
        String applyDetailName = (String) workMap.get("apply_detail_name");
        String applyDetailUrl = (String) workMap.get("apply_detail_url");
        String approveListDynamic = (String) workMap.get("sys_msg_will_approve_list_dynamic");
        String haveApprovedListDynamic = (String) workMap.get("sys_msg_have_approved_list_dynamic");
        String customJsonParameter = (String) workMap.get("custom_json_parameter");
        // map is assigned a new HashMap, so the detail map is not the apply map. Besides name and
        // url it carries three more keys, including "approvelListDynamic" spelled as shown, that
        // the XML path never sets.
        map = new HashMap();
        map.put("name", applyDetailName);
        map.put("url", applyDetailUrl);
        map.put("approvelListDynamic", approveListDynamic);
        map.put("haveApprovedListDynamic", haveApprovedListDynamic);
        map.put("customJsonParameter", customJsonParameter);
        quickMent.setDetail(map);
        String sysMsgWillApproveList = (String) workMap.get("sys_msg_will_approve_list");
        quickMent.setTitle(sysMsgWillApproveList);
        String watchTitle = (String) workMap.get("watchTitle");
        quickMent.setWatchTitle(watchTitle);
        String sysMsgApprove = (String) workMap.get("sys_msg_approve");
        String sysMsgBack = (String) workMap.get("sys_msg_back");
        String sysMsgRefuse = (String) workMap.get("sys_msg_refuse");
        // The system-message and msgActivity maps come from the param's getters and are filled in
        // place under fixed keys: approve, back and refuse, then content and url.
        quickMent.getSystemMessage().put("approve", sysMsgApprove);
        quickMent.getSystemMessage().put("back", sysMsgBack);
        quickMent.getSystemMessage().put("refuse",sysMsgRefuse);
        String msgActivityContent = (String) workMap.get("msg_activity_content");
        String msgActivityUrl = (String) workMap.get("msg_activity_url");
        quickMent.getMsgActivity().put("content", msgActivityContent);
        quickMent.getMsgActivity().put("url", msgActivityUrl);
        String approveUrl = (String) workMap.get("approve_url");
        quickMent.setAuthPage(approveUrl);
        String eventListenerTypes = (String) workMap.get("eventListener_types");
        String eventListener = (String) workMap.get("eventListener");
        // The comma-separated types each become a {TYPE, CLASS} map that shares one listener
        // class. For example, "create,complete" gives two entries. Types are not trimmed. With no
        // types key, no listener list is set.
        if (eventListenerTypes != null) {
            String[] types = eventListenerTypes.split(",");
            List listmap = new ArrayList();
            for (String type : types) {
                Map maptype = new HashMap();
                maptype.put("TYPE", type);
                maptype.put("CLASS", eventListener);
                listmap.add(maptype);
            }
            quickMent.setEventListeners(listmap);
        }
        String email = (String) workMap.get("email");
        quickMent.setEmail(email);
        return quickMent;
    }

    public static void parseXml(String context) {
        try {
            // 禁止加载外部实体和外部DTD
            SAXReader reader = new SAXReader();
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new StringReader(context));
            Element root = document.getRootElement();
            // Only direct children named "task" become menu entries.
            List<Element> nodes = root.elements("task");
            for (Element element : nodes) {
                WorkFlowQuickMenuParam quickMent = new WorkFlowQuickMenuParam();
                Attribute workKey = element.attribute("workKey");
                Attribute name = element.attribute("name");
                Attribute parentTask = element.attribute("parentTask");
                Attribute isMultiTask = element.attribute("isMultiTask");
                // The workKey and name attributes are required. If either is missing, the
                // NullPointerException is not one of the caught types, so it leaves parseXml, and
                // doInit as well.
                quickMent.setWorkKey(workKey.getText());
                quickMent.setName(name.getText());
                quickMent.setIsMultiTask("FALSE");
                if (isMultiTask != null){
                    quickMent.setIsMultiTask(isMultiTask.getText());
                }
                if (parentTask != null){
                    quickMent.setParentTask(parentTask.getText());
                }
                // Child elements are read only for an entry without parentTask. A sub-process
                // entry keeps just its key, name and flags.
                if (StringUtil.isEmpty(quickMent.getParentTask())){
                    Iterator pageIt = element.elementIterator();
                    while (pageIt.hasNext()) {
                        Element nodeText = (Element) pageIt.next();
                        // The name attribute is read only for apply and detail, and those two
                        // elements need it. The other child elements do not.
                        Attribute nodename = nodeText.attribute("name");
                        Map map = new HashMap();
                        if ("apply".equals(nodeText.getName())) {
                            map.put("name", nodename.getText());
                            map.put("url", nodeText.getText());
                            quickMent.setApply(map);
                        } else if ("detail".equals(nodeText.getName())) {
                            map.put("name", nodename.getText());
                            map.put("url", nodeText.getText());
                            quickMent.setDetail(map);
                        } else if ("title".equals(nodeText.getName())) {
                            quickMent.setTitle(nodeText.getText());
                        } else if ("watchTitle".equals(nodeText.getName())) {
                            quickMent.setWatchTitle(nodeText.getText());
                        } else if ("systemMessage".equals(nodeText.getName())) {
                            // Each child element is stored by its tag name with its text as the
                            // value. For example, a child named approve gives the key approve.
                            List<Element> list = nodeText.elements();
                            for (Element node : list) {
                                quickMent.getSystemMessage().put(node.getName(), node.getText());
                            }
                        } else if ("msgActivity".equals(nodeText.getName())) {
                            List<Element> list = nodeText.elements();
                            for (Element node : list) {
                                quickMent.getMsgActivity().put(node.getName(), node.getText());
                            }
                        } else if ("authPage".equals(nodeText.getName())) {
                            quickMent.setAuthPage(nodeText.getText());

                        } else if ("eventListener".equals(nodeText.getName())) {
                            // An eventListener without a type attribute still sets an empty list.
                            // If there are several eventListener elements, the last one's list
                            // replaces the earlier ones.
                            Attribute attr = nodeText.attribute("type");
                            String eventListener = nodeText.getText();
                            List listmap = new ArrayList();
                            if (attr != null) {
                                String[] types = attr.getText().split(",");
                                for (String type : types) {
                                    Map maptype = new HashMap();
                                    maptype.put("TYPE", type);
                                    maptype.put("CLASS", eventListener);
                                    listmap.add(maptype);
                                }
                            }
                            quickMent.setEventListeners(listmap);
                        } else if ("email".equals(nodeText.getName())) {
                            quickMent.setEmail(nodeText.getText());
                        }
                    }
                }
                // Every task element is appended, including sub-process entries.
                menuList.add(quickMent);
            }
        } catch (DocumentException | SAXException e) {
            // A reader feature error or a read error is printed, and nothing from that text is
            // added.
            e.printStackTrace();
        }
    }

    public void contextInitialized() {
        // The SpringContextListener startup hook, which runs the whole load through doInit.
        doInit();
    }

    public static List<WorkFlowQuickMenuParam> getQuickMenuList() {
        // Returns the live list, not a copy.
        return menuList;
    }

}
