/*
 * Moves business variables out of the task's engine variables into separate storage.
 * getBusinessMap asks the business variable service to split the task's variables by process
 * definition and keeps the businessMap part. splitBusinessVariables tags that map with identifying
 * columns and saves it, and deleteTaskVariables removes the same names from the task. Approval
 * handlers save, and once the process ends by approval they clear both task and stored variables;
 * revoke, refuse and delete clear without saving, while back and last approval only save.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.common.service.WorkBusinessVariableService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.List;
import java.util.Map;

public class SplitBusinessVariablesGlobalListener extends BaseProcessOperationModeEventListener {

    private WorkBusinessVariableService workBusinessVariableService;

    /**
     * Saves nothing when the split yields no business variables. Otherwise the row is tagged with
     * the process instance, task, execution and business key, plus workKey and CorpOrgId read from
     * the passed variables rather than from those getBusinessMap split.
     */
    private void splitBusinessVariables(Map variables, String businessKey) {
        Map businessMap = this.getBusinessMap();
        if (businessMap.size() > 0) {
            String workKey = (String) variables.get("workKey");
            businessMap.put("PROC_INST_ID", this.getTask().getProcessInstanceId());
            businessMap.put("TASK_ID", this.getTask().getId());
            businessMap.put("EXECUTION_ID", this.getTask().getExecutionId());
            businessMap.put("WORK_KEY", workKey);
            businessMap.put("BUSINESS_KEY", businessKey);
            businessMap.put("CORP_ORG_ID", variables.get("CorpOrgId"));
            if (businessMap != null && (businessMap.containsKey(null) || businessMap.containsKey(""))) {
                System.out.println("here");
            }
            this.getWorkBusinessVariableService().saveBusinessVarible(businessMap);
        }
    }

    /**
     * Recomputes the business map from the task's current variables and removes each of its keys
     * from the task; an empty map removes nothing.
     */
    private Map deleteTaskVariables() {
        // 删除变量
        Map businessMap = this.getBusinessMap();
        if (businessMap.size() > 0) {
            List list = ArrayUtils.getKeyByMap(businessMap);
            this.getTask().removeVariables(list);
        }
        return businessMap;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private Map getBusinessMap() {
        Map variables = this.getVariables();
        Map splitMap = this.getBusinessVariableService().splitVaribleMap(this.getTask().getProcessDefinitionId(),
            variables);
        if (splitMap != null && (splitMap.containsKey(null) || splitMap.containsKey(""))) {
            System.out.println("here");
        }
        Map businessMap = (Map) splitMap.get("businessMap");
        if (businessMap.size() > 0) {
            ArrayUtils.getKeyByMap(businessMap);
        }
        return businessMap;
    }

    /**
     * The work key and CorpOrgId come from getActivitiVariables here, while the split itself still
     * reads getVariables.
     */
    @Override
    public void execute(String action, String businessKey) {
        Map variables = this.getActivitiVariables();
        this.splitBusinessVariables(variables, businessKey);
    }

    /**
     * Saving comes before the end check; only when isApproveAndEnd holds are the variables removed
     * from the task and deleteVariables called with the business key. dealRebackApprove and
     * dealApprove follow the same order.
     */
    @Override
    public void dealInsteadApprove(String businessKey) {
        this.splitBusinessVariables(this.getVariables(), businessKey);
        if (this.isApproveAndEnd()) {
            this.deleteTaskVariables();
            this.getBusinessVariableService().deleteVariables(businessKey);
        }
    }

    @Override
    public void dealRebackApprove(String businessKey) {
        this.splitBusinessVariables(this.getVariables(), businessKey);
        if (this.isApproveAndEnd()) {
            this.deleteTaskVariables();
            this.getBusinessVariableService().deleteVariables(businessKey);
        }
    }

    @Override
    public void dealApprove(String businessKey) {
        this.splitBusinessVariables(this.getVariables(), businessKey);
        if (this.isApproveAndEnd()) {
            this.deleteTaskVariables();
            this.getBusinessVariableService().deleteVariables(businessKey);
        }
    }

    /**
     * Sending back only saves, so the business variables stay on the task.
     */
    @Override
    public void dealBack(String businessKey) {
        this.splitBusinessVariables(this.getVariables(), businessKey);
    }

    /**
     * Revoking skips saving, removes the business variables from the task and then calls
     * deleteVariables for the business key; dealRefuse and delete do the same.
     */
    @Override
    public void dealRevoke(String businessKey) {
        this.deleteTaskVariables();
        this.getBusinessVariableService().deleteVariables(businessKey);

    }

    @Override
    public void dealRefuse(String businessKey) {
        this.deleteTaskVariables();
        this.getBusinessVariableService().deleteVariables(businessKey);
    }

    @Override
    public void delete(String businessKey) {
        this.deleteTaskVariables();
        this.getBusinessVariableService().deleteVariables(businessKey);
    }

    @Override
    public void dealLastApprove(String businessKey) {
        this.splitBusinessVariables(this.getVariables(), businessKey);
    }

    /**
     * Looked up in the Spring context on each call and used for saving, while splitting and
     * deleting go through getBusinessVariableService.
     */
    public WorkBusinessVariableService getWorkBusinessVariableService() {
        workBusinessVariableService = SpringContextListenerForWorkflowUtil
            .getBean(WorkBusinessVariableService.class);
        return workBusinessVariableService;
    }
}
