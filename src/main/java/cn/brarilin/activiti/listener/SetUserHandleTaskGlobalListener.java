/*
 * Sets the task's assignee when an action callback fires. Approve, backUpFlow, back, revoke and
 * refuse use the ID of the current session user. autoApprove uses the HANDLE_USER process variable
 * instead, and lastApprove leaves the assignee as it is.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.util.ActivitiVariable;
import cn.brarilin.system.web.ServletUtil;

import java.util.Map;

/**
 * 将任务的处理人设置为当前操作用户
 */
public class SetUserHandleTaskGlobalListener extends BaseActivitiTaskEventListener {
	
	@Override
	public void approve(String businessKey) {
		this.getTask().setAssignee(ServletUtil.getSessionCurrentUser().getID());
	}

	@Override
	public void backUpFlow(String businessKey) {
		this.getTask().setAssignee(ServletUtil.getSessionCurrentUser().getID());
	}

	@Override
	public void back(String businessKey) {
		this.getTask().setAssignee(ServletUtil.getSessionCurrentUser().getID());
	}

	@Override
	public void revoke(String businessKey) {
		this.getTask().setAssignee(ServletUtil.getSessionCurrentUser().getID());
	}

	@Override
	public void refuse(String businessKey) {
		this.getTask().setAssignee(ServletUtil.getSessionCurrentUser().getID());
	}

	/**
	 * The empty body keeps whatever assignee the task already has on final approval.
	 */
	@Override
	public void lastApprove(String businessKey) {
		
	}

	@Override
	public void autoApprove(String businessKey) {
		// The value is read from getVariables, not from the session. When the variable is missing,
		// null is passed to setAssignee.
		Map variables = this.getVariables();
		String handle = (String) variables.get(ActivitiVariable.HANDLE_USER);
		this.getTask().setAssignee(handle);
	}
	
}
