/*
 * Moves business variables out of a task's variables into the business-variable store.
 * deleteTaskVariables asks the service to split the task's variables by process definition,
 * removes the business ones from the task and returns them. splitBusinessVariables then tags them
 * with instance, task, execution, workKey, business key and corporate org before saving. Revoke,
 * refuse and delete only remove them from the task and ask the service to delete stored variables
 * for the business key.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.BusinessVariableService;
import cn.brarilin.system.util.ArrayUtils;
import cn.brarilin.system.web.SpringInit;

import java.util.List;
import java.util.Map;

public class SplitBusinessVariablesGlobalListener extends BaseActivitiTaskEventListener {
	
	/**
	 * Reassigned from the Spring context on every getter call, so the field only ever holds the
	 * latest lookup.
	 */
	private BusinessVariableService businessVariableService;
	
	/**
	 * 将流程变量中的业务变量分离出来存储到业务变量表
	 * */
	private void splitBusinessVariables(Map variables , String businessKey) {
		Map businessMap = deleteTaskVariables();
		// Nothing is saved when the task has no business variables.
		if(businessMap.size() > 0) {
			String workKey = (String) variables.get("workKey");
			businessMap.put("PROC_INST_ID", getTask().getProcessInstanceId());
			businessMap.put("TASK_ID", getTask().getId());
			businessMap.put("EXECUTION_ID", getTask().getExecutionId());
			businessMap.put("WORK_KEY", workKey);
			businessMap.put("BUSINESS_KEY", businessKey);
			// The value is read from the process variable spelled CorpOrgId and stored under
			// CORP_ORG_ID.
			businessMap.put("CORP_ORG_ID", variables.get("CorpOrgId"));
			getBusinessVariableService().saveBusVarible(businessMap);
		}
	}

	/**删除业务变量，返回业务变量*/
	private Map deleteTaskVariables() {
		Map variables = getVariables();
		Map splitMap = getBusinessVariableService()
				.splitVaribleMap(
						getTask().getProcessDefinitionId(), variables);
		// Relies on the service returning its business part under the "businessMap" key.
		Map businessMap = (Map) splitMap.get("businessMap");
		if(businessMap.size() > 0) {
			// The business map's keys become the list of variable names removed from the task.
			List list = ArrayUtils.getKeyByMap(businessMap);
			getTask().removeVariables(list);
		}
		return businessMap;
	}
	
	@Override
	public void execute(String action,String businessKey) {
		// On execute, workKey and CorpOrgId come from getActivitiVariables, while the callbacks
		// pass getVariables. The split itself always reads getVariables.
		splitBusinessVariables(getActivitiVariables(),businessKey);
	}
	
	@Override
	public void approve(String businessKey) {
		splitBusinessVariables(getVariables(),businessKey);
		// Runs after the save above. The task's business variables are removed again and the
		// service is asked to delete the stored ones for this business key.
		if(this.isApproveAndEnd()){// 流程将要结束的时候，删除自身的业务变量
			deleteTaskVariables();
			getBusinessVariableService().deleteVariables(businessKey);
		}
	}
	
	@Override
	public void back(String businessKey) {
		splitBusinessVariables(getVariables(),businessKey);
	}
	/**撤回时删除该流程的业务变量*/
	@Override
	public void revoke(String businessKey) {
		deleteTaskVariables();
		getBusinessVariableService().deleteVariables(businessKey);
	}
	
	@Override
	public void refuse(String businessKey) {
		deleteTaskVariables();
		getBusinessVariableService().deleteVariables(businessKey);
	}
	
	@Override
	public void delete(String businessKey) {
		deleteTaskVariables();
		getBusinessVariableService().deleteVariables(businessKey);
	}

	@Override
	public void lastApprove(String businessKey) {
		splitBusinessVariables(getVariables(),businessKey);
	}

	/**
	 * Looks the bean up from Spring on each call rather than injecting it once.
	 */
	@Override
	public BusinessVariableService getBusinessVariableService() {
		this.businessVariableService = (BusinessVariableService) SpringInit.getBean(BusinessVariableService.class);
		return businessVariableService;
	}
}
