/*
 * Builds and maintains a task's description as a JSON object wrapped in square brackets, holding
 * selected process variables. execute builds it from scratch: initDescription loads the workflow
 * configuration for the workKey variable and turns it into a quick-menu parameter. It then copies
 * every process variable whose name appears as a '#'-separated token in the configured title, form
 * key, approval page, apply and detail URLs or system messages. Each approval action handler
 * instead calls putActionMessageToDescription, which parses the existing description, refreshes
 * its values and records the action against the task id, falling back to initDescription when
 * there is no description yet.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.service.WorkConfigValueService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SetTaskDescriptionGolbalListener extends BaseProcessOperationModeEventListener {

    /**
     * Holds the last bean fetched by getWorkConfigValueService; the getter refreshes it on every
     * call rather than reading it.
     */
    private WorkConfigValueService workConfigValueService;

    /**
     * Ignores action and businessKey and always rebuilds the description from the current
     * variables, replacing any earlier one.
     */
    @Override
    public void execute(String action, String businessKey) {
        initDescription();
    }

    // 设置任务描述信息
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void initDescription() {
        // TASK_DEF_KEY and TASK_DEF_NAME are put into this same variables map first, so the copies
        // below and any template token naming them can find them.
        Map variables = this.getActivitiVariables();

        variables.put("TASK_DEF_KEY", this.getTask().getTaskDefinitionKey());
        variables.put("TASK_DEF_NAME", this.getTask().getName());
        String workKey = (String) variables.get("workKey");

        // 通过work_key从work_config_value中获取workConfigKey,进而获取workQuickMenu配置
        Map<String, Object> configMap = getWorkConfigValueService().getConfigValueMap(workKey);
        // 获取work快速菜单
        WorkFlowQuickMenuParam param = this.getQuickMenuParam(configMap);
        if (param == null) {
            return;
        }
        // Collects the description's entries; the applicant and task definition keys are always
        // present, even with a null value, while entries added from the templates below appear
        // only when the variable is non-null.
        Map map = new HashMap();
        map.put("applyUser", variables.get("applyUser"));
        map.put("APPLY_USER", variables.get("APPLY_USER"));
        map.put("TASK_DEF_KEY", variables.get("TASK_DEF_KEY"));
        map.put("TASK_DEF_NAME", variables.get("TASK_DEF_NAME"));

        if (StringUtil.isNotEmpty(param.getTitle())) {
            String title = param.getTitle();
            // Splitting on '#' turns a template into candidate variable names:
            // 'applyUser#deptName' gives applyUser and deptName, and '/view?id=#id' gives
            // '/view?id=' and 'id'. Only tokens that name a non-null variable are copied, so
            // literal text such as '/view?id=' is dropped.
            String[] keys = title.split("#");
            for (String key : keys) {
                if (variables.get(key) != null) {
                    map.put(key, variables.get(key));
                }
            }
        }

        // The form key comes from the task itself rather than from the configuration, so each task
        // node can add its own variables.
        String formKey = this.getTask().getFormKey();
        if (StringUtil.isNotEmpty(formKey)) {
            String[] keys = formKey.split("#");
            for (String key : keys) {
                if (variables.get(key) != null) {
                    map.put(key, variables.get(key));
                }
            }
        }

        String authpage = param.getAuthPage();
        if (StringUtil.isNotEmpty(authpage)) {
            String[] keys = authpage.split("#");
            for (String key : keys) {
                if (variables.get(key) != null) {
                    map.put(key, variables.get(key));
                }
            }
        }

        // The apply and detail maps always exist because getQuickMenuParam creates them; only
        // their url entry is scanned, never the name.
        String apply = param.getApply().get("url");
        if (StringUtil.isNotEmpty(apply)) {
            String[] keys = apply.split("#");
            for (String key : keys) {
                if (variables.get(key) != null) {
                    map.put(key, variables.get(key));
                }
            }
        }

        String detail = param.getDetail().get("url");
        if (StringUtil.isNotEmpty(detail)) {
            String[] keys = detail.split("#");
            for (String key : keys) {
                if (variables.get(key) != null) {
                    map.put(key, variables.get(key));
                }
            }
        }

        // Every system message template is scanned whatever its map key; isNotBlank also skips
        // values holding only whitespace.
        Map systemNotice = param.getSystemMessage();
        Iterator it = systemNotice.keySet().iterator();
        while (it.hasNext()) {
            Object mapkey = it.next();
            String value = (String) systemNotice.get(mapkey);
            if (StringUtil.isNotBlank(value)) {
                String[] keys = value.split("#");
                for (String key : keys) {
                    if (variables.get(key) != null) {
                        map.put(key, variables.get(key));
                    }
                }
            }
        }

        // The JSON is wrapped in square brackets, and putActionMessageToDescription relies on this
        // by cutting off the first and last character before parsing. A serialization failure is
        // rethrown as a BaseRuningTimeException carrying a message key.
        try {
            this.getTask().setDescription("[" + JsonUtil.getJsonString(map) + "]");
        } catch (Exception e) {
            e.printStackTrace();
            throw new BaseRuningTimeException("activiti.action.descriptionIsNul");
        }
    }

    /**
     * For each key already in the description, the value is replaced by the current variable of
     * that name when it is non-null; otherwise the old value stays, and variables not already
     * listed are not added. The task definition entries are refreshed, the readable action type is
     * stored under the task's id, and the admin flag is set. A null or empty description is built
     * from scratch by initDescription instead.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void putActionMessageToDescription() {
        String description = this.getTask().getDescription();
        Map variable = this.getActivitiVariables();
        if (StringUtil.isNotEmpty(description)) {
            Map descriptJosn = JsonUtil.getMapByJsonString(description.substring(1, description.length() - 1));
            Iterator it = descriptJosn.keySet().iterator();
            while (it.hasNext()) {
                Object key = it.next();
                if (variable.get(key) != null) {
                    descriptJosn.put(key, variable.get(key));
                }
            }
            descriptJosn.put("TASK_DEF_KEY", this.getTask().getTaskDefinitionKey());
            descriptJosn.put("TASK_DEF_NAME", this.getTask().getName());
            descriptJosn.put(this.getTask().getId(), WorkVariable.getTypeName((String) variable.get("action")));
            descriptJosn.put(WorkVariable.IS_ADMIN, variable.get(WorkVariable.IS_ADMIN));
            try {
                this.getTask().setDescription("[" + JsonUtil.getJsonString(descriptJosn) + "]");
            } catch (Exception e) {
                e.printStackTrace();
                throw new BaseRuningTimeException("activiti.action.descriptionIsNul");
            }
        } else {
            this.initDescription();
        }
    }

    /**
     * Maps the raw configuration columns onto a WorkFlowQuickMenuParam, always marking it
     * multi-task; a column missing from the map leaves the matching field null. It always returns
     * a new object.
     */
    private WorkFlowQuickMenuParam getQuickMenuParam(Map<String, Object> map) {
        WorkFlowQuickMenuParam param = new WorkFlowQuickMenuParam();
        param.setIsMultiTask("TRUE");
        param.setWorkKey((String) map.get("workflow_key"));
        param.setName((String) map.get("workflow_name"));
        param.setAuthPage((String) map.get("approve_url"));

        Map<String, String> apply = new HashMap<String, String>();
        apply.put("name", (String) map.get("apply_back_list_name"));
        apply.put("url", (String) map.get("apply_back_list_url"));
        param.setApply(apply);

        Map<String, String> detail = new HashMap<String, String>();
        detail.put("name", (String) map.get("apply_detail_name"));
        detail.put("url", (String) map.get("apply_detail_url"));
        param.setDetail(detail);

        Map<String, String> sysMsg = new HashMap<String, String>();
        sysMsg.put("refuse", (String) map.get("sys_msg_approve"));
        sysMsg.put("approve", (String) map.get("sys_msg_back"));
        sysMsg.put("back", (String) map.get("sys_msg_refuse"));
        param.setSystemMessage(sysMsg);
        param.setTitle((String) map.get("sys_msg_will_approve_list"));
        return param;
    }

    /**
     * Every action handler in this class delegates to putActionMessageToDescription, so each
     * approval action refreshes the description in the same way.
     */
    @Override
    public void dealInsteadApprove(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void dealRebackApprove(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void dealApprove(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void autoApprove(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void dealBack(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void dealRevoke(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void dealRefuse(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void entrust(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void turnOther(String businessKey) {
        this.putActionMessageToDescription();
    }

    @Override
    public void dealLastApprove(String businessKey) {
        this.putActionMessageToDescription();
    }

    /**
     * Fetches the bean from the Spring context on each call and stores it in the field, so the
     * listener needs no injection.
     */
    public WorkConfigValueService getWorkConfigValueService() {
        workConfigValueService = SpringContextListenerForWorkflowUtil.getBean(WorkConfigValueService.class);
        return workConfigValueService;
    }

}
