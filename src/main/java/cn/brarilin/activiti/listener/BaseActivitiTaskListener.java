package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.BusinessVariableService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.activiti.engine.task.IdentityLink;

/**
 * Listener abstract base class
 * @Description
 *
 */
public abstract class BaseActivitiTaskListener implements TaskListener {

    /**
     * Both getters re-fetch their bean from Spring on every call.
     */
    private TaskService taskService;
    private BusinessVariableService businessVariableService;

    // 变量
    Map variables = new HashMap();

    // activiti task
    private DelegateTask task;

    // Default user list
    List<String> defaultUserList;

    // Default role list
    List<String> defaultRoleList;

    /**
     * Every call overwrites the task, the variables and both candidate lists. These are instance
     * fields, so notifications sharing one listener instance also share them.
     */
    @Override
    public final void notify(DelegateTask delegateTask) {
        // assign task
        task = delegateTask;

        // get variables
        variables = delegateTask.getVariables();
        // Action and business key may be null and are passed to execute as they are.
        String action = (String) variables.get("action");
        String businessKey = (String) variables.get("businessKey");

        // Default user list and default role list
        Set identityLinks = delegateTask.getCandidates();
        Iterator it = identityLinks.iterator();
        defaultUserList = new ArrayList<>();
        defaultRoleList = new ArrayList<>();
        while (it.hasNext()) {
            IdentityLink identityLink = (IdentityLink) it.next();
            if (StringUtil.isNotEmpty(identityLink.getUserId())) {
                defaultUserList.add(identityLink.getUserId());
            }
            if (StringUtil.isNotEmpty(identityLink.getGroupId())) {
                defaultRoleList.add(identityLink.getGroupId());
            }
        }
        // business action
        execute(action, businessKey);
    }

    /**
     * @param action
     * @param businessKey
     * @Description business action
     */
    public abstract void execute(String action, String businessKey);

    /**
     * @return
     * @Description 获取流程变量
     */
    public Map getVariables() {
        // Returns an empty map until notify has run.
        return variables;
    }

    /**
     * @param key
     * @param value
     * @Description 动态添加流程变量
     */
    public void setVariable(String key, String value) {
        // Writes to the current task, and needs notify to have run first because the task is null
        // before it.
        task.setVariable(key, value);
    }

    /**
     * @return
     * @Description 获取流程以外的变量
     */
    public Map getActivitiVariables() {
        String workKey = (String) variables.get("workKey");
        String businessKey = (String) variables.get("businessKey");
        Map businessMap = getBusinessVariableService().queryBusKeyAndValue(businessKey, workKey);
        // Process variables overwrite business variables on duplicate keys. The map returned by
        // the service is changed in place and returned.
        businessMap.putAll(variables);
        return businessMap;
    }

    /**
     * @return
     * @Description Obtain the assignee of the task
     */
    public String getAssignee() {
        String user = "";
        if (task.getAssignee() != null) {
            user = task.getAssignee();
        }
        return user;
    }

    /**
     * @return
     * @Description Get user list originally configured for the task
     */
    public List<String> getUserList() {
        // null before the first notify.
        return defaultUserList;
    }

    /**
     * @return
     * @Description Get role list originally configured for the task
     */
    public List<String> getRoleList() {
        return defaultRoleList;
    }

    /**
     * @return
     * @Description taskService initialization
     */
    public TaskService getTaskService() {
        taskService = SpringInit.getBean(TaskService.class);
        return taskService;
    }

    public BusinessVariableService getBusinessVariableService() {
        businessVariableService = SpringInit.getBean(BusinessVariableService.class);
        return businessVariableService;
    }

}
