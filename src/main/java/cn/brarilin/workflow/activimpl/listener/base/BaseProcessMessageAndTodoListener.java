/*
 * Turns workflow task events into notices: when a task is created, it picks the people to notify
 * and hands them to doApproverNotice. When a task is sent back, refused or finally approved, it
 * hands the applicant to the matching abstract hook. The base class onEvent fills a per-thread
 * context (task, variables, activity id, candidate users) before it calls execute or the deal
 * methods, so these methods only work inside that call. Each service getter looks its service up
 * in the Spring context on every call and keeps it in a field.
 */
package cn.brarilin.workflow.activimpl.listener.base;

import cn.brarilin.notification.service.NotificationService;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.utils.WorkCache;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkCommentService;
import cn.brarilin.workflow.common.service.WorkSendMessageService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.impl.persistence.entity.TaskEntity;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseProcessMessageAndTodoListener extends BaseProcessOperationModeEventListener {

	protected static final Logger logger = LoggerFactory.getLogger(BaseProcessMessageAndTodoListener.class);

	private NotificationService notificationService;
	private WorkActionService workActionService;
	private WorkSendMessageService workSendMessageService;
	private WorkCommentService workCommentService;
	private UserAndOrgDependentService userAndOrgDependentService;

	@Override
	public void execute(String actionType, String businessKey) {
		// Without an activity id in the thread context there is no task node to notify for, so
		// nothing is sent.
		if (StringUtil.isEmpty(this.getActivityId())) {
			return;
		}
		// Tasks on the node whose id is apply never produce an approver notice.
		if (this.getActivityId().equals("apply")) {
			return;
		}
		// Business values stored for the work key and business key are merged with the context
		// variables, and the context values win on equal keys; workKey and applyUser are read from
		// this merged map.
		Map variables = this.getActivitiVariables();
		/** key */
		String processProcess = getExecutionContextKey();
		/** Get process id */
		String processId = this.getTask().getProcessDefinitionId();
		/** Get node key */
		String taskDefKey = this.getTask().getTaskDefinitionKey();
		/** Get process key */
		String processDefineKey = (String) variables.get("workKey");
		/** task */
		TaskEntity task = this.getTask();

		/** Determine whether automatic audit is done */
		String isNoSend = WorkCache.getAutoApproval(processId, taskDefKey);
		// For a node cached as auto-approved, the notice is skipped when checkIsAuth finds the
		// applicant among the handlers or finds an earlier approval by a handler; any other result
		// falls through and notifies as usual.
		if ("TRUE".equals(isNoSend)) {
			List listMap = this.getActivitiCommentService().getComentList(processDefineKey, businessKey);
			List<String> userList = getSrcHandler(variables);
			boolean hasAuth = checkIsAuth(userList, listMap);
			if (hasAuth) {
				return;
			}
		}

		// The message service is given the merged variables before doApproverNotice runs.
		this.getActivitiSendMessageService().setVariables(variables);

		// An assignee takes precedence: a task with assignee u7 and candidates u1 and u2 notifies
		// only u7, and candidates are used only when the assignee is empty.
		if (this.getAssignee() != null && StringUtil.isNotEmpty(this.getAssignee())) {
			List<String> taskApprovers = new ArrayList<>();
			String assignee = this.getAssignee();
			taskApprovers.add(assignee);
			this.doApproverNotice(processDefineKey, processProcess, task, businessKey, variables, actionType,
					taskApprovers);
		} else if (this.getDefaultUserList() != null && this.getDefaultUserList().size() > 0) {
			List<String> taskApprovers = this.getDefaultUserList();
			this.doApproverNotice(processDefineKey, processProcess, task, businessKey, variables, actionType,
					taskApprovers);
		} else {
			// With neither an assignee nor candidate users, the case is only logged and no hook is
			// called.
			logger.info(this.getClass().toString()
					+ "\u5f53\u524d\u7684\u53d1\u8d77\u7684\u4efb\u52a1\u6ca1\u6709\u4eba\u5458");
		}
	}

	@Override
	public void dealApprove(String businessKey) {
		// An approval counts as final here only when the completing request carried withEnd set to
		// true; other approvals send nothing from this class.
		if (this.isApproveAndEnd()) {
			this.dealLastApprove(businessKey);
		}
	}

	@Override
	public void dealBack(String businessKey) {
		/** map */
		Map variables = this.getVariables();
		/** Applicant id */
		String applier = (String) variables.get("applyUser");
		/** Get key */
		String processDefineKey = (String) variables.get("workKey");
		/** key */
		String processProcess = getExecutionContextKey();

		// Reads applyUser and workKey from the raw context variables, not from the merged business
		// values that execute uses, so if applyUser is missing from the event variables, applier
		// is null.
		this.doBackToApplierNotice(processDefineKey, processProcess, businessKey, variables, applier);
	}

	@Override
	public void dealRefuse(String businessKey) {
		/** map */
		Map variables = this.getVariables();
		/** Applicant id */
		String applier = (String) variables.get("applyUser");
		/** Get key */
		String processDefineKey = (String) variables.get("workKey");
		/** key */
		String processProcess = getExecutionContextKey();

		// Same lookup as dealBack; only the hook that receives the values differs.
		this.doRefuseApplierNotice(processDefineKey, processProcess, businessKey, variables, applier);
	}

	@Override
	public void dealLastApprove(String businessKey) {
		/** map */
		Map variables = this.getVariables();
		/** Applicant id */
		String applier = (String) variables.get("applyUser");
		/** Get key */
		String processDefineKey = (String) variables.get("workKey");
		/** key */
		String processProcess = getExecutionContextKey();

		// Reached from dealApprove, from the base class last-approval check or at process
		// completion; each route passes the same applicant and keys.
		this.doAuditPassApplierNotice(processDefineKey, processProcess, businessKey, variables, applier);
	}

	/**
	 * Processing approver notice
	 * 
	 * @param processDefineKey
	 * @param processProcess
	 * @param task
	 * @param businessKey
	 * @param variables
	 * @param actionType
	 * @param taskApprovers
	 */
	public abstract void doApproverNotice(String processDefineKey, String processProcess, TaskEntity task,
			String businessKey, Map<Object, Object> variables, String actionType, List<String> taskApprovers);

	/**
	 * Process back to applicant notice
	 * 
	 * @param processDefineKey
	 * @param processProcess
	 * @param businessKey
	 * @param variables
	 * @param applier
	 */
	public abstract void doBackToApplierNotice(String processDefineKey, String processProcess, String businessKey,
			Map<Object, Object> variables, String applier);

	/**
	 * Handling approval by the applicant
	 * 
	 * @param processDefineKey
	 * @param processProcess
	 * @param businessKey
	 * @param variables
	 * @param applier
	 */
	public abstract void doAuditPassApplierNotice(String processDefineKey, String processProcess, String businessKey,
			Map<Object, Object> variables, String applier);

	/**
	 * Reject notice from the applicant
	 * 
	 * @param processDefineKey
	 * @param processProcess
	 * @param businessKey
	 * @param variables
	 * @param applier
	 */
	public abstract void doRefuseApplierNotice(String processDefineKey, String processProcess, String businessKey,
			Map<Object, Object> variables, String applier);

	/**
	 * These operation modes send no notices from this class; a subclass overrides them to add any.
	 */
	@Override
	public void submitAgain(String businessKey) {
	}

	@Override
	public void entrust(String businessKey) {
	}

	@Override
	public void turnOther(String businessKey) {
	}

	@Override
	public void autoApprove(String businessKey) {
	}

	@Override
	public void backUpFlow(String businessKey) {
	}

	@Override
	public void dealRevoke(String businessKey) {

	}

	@Override
	public void delete(String businessKey) {

	}

	/** Get notificationService */
	public NotificationService getMessageService() {
		// A new lookup runs on every call, so the field only holds the latest result and does not
		// act as a cache.
		this.notificationService = SpringContextListenerForWorkflowUtil.getBean(NotificationService.class);
		return this.notificationService;
	}

	/** Get activitiActionService */
	@Override
	public WorkActionService getActivitiActionService() {
		this.workActionService = SpringContextListenerForWorkflowUtil.getBean(WorkActionService.class);
		return workActionService;
	}

	/** Get activitiSendMessageService */
	public WorkSendMessageService getActivitiSendMessageService() {
		this.workSendMessageService = SpringContextListenerForWorkflowUtil.getBean(WorkSendMessageService.class);
		return workSendMessageService;
	}

	/** Get activitiCommentService */
	public WorkCommentService getActivitiCommentService() {
		this.workCommentService = SpringContextListenerForWorkflowUtil.getBean(WorkCommentService.class);
		return workCommentService;
	}

	/**
	 * Get processor
	 * 
	 * @param variables
	 * @return
	 */
	public List<String> getSrcHandler(Map variables) {
		// Mirrors the recipient choice in execute: the assignee alone when set, otherwise the
		// candidate user list from the context, returned as the same list rather than a copy.
		String userId = this.getAssignee();
		List<String> list = new ArrayList<>();
		if (StringUtil.isEmpty(userId)) {
			list = this.getDefaultUserList();
		} else {
			list.add(userId);
		}
		return list;
	}

	/**
	 * Determine whether automatic audit is required
	 * 
	 * @param userList
	 * @param listMap
	 * @return
	 */
	private boolean checkIsAuth(List<String> userList, List<Map> listMap) {
		// applyUser comes from the merged map, so a value kept only with the stored business data
		// still counts.
		Map variables = getActivitiVariables();
		/** Applicant id */
		String startUser = (String) variables.get("applyUser");
		/** The applicant is one of the handlers */
		if (userList.contains(startUser)) {
			return true;
		}
		// Comments are scanned in the order the comment service returns them, and the first
		// decisive entry wins. With [{u3, approve}, {u2, back}] and handlers [u2], the approval by
		// u3 is ignored and back returns false. With [{u2, approve}, {u2, back}], the result is
		// true.
		for (Map map : listMap) {
			/** UserId */
			String userId = (String) map.get("userId");
			/** type */
			String actionType = (String) map.get("type");
			/** In the event of a recall, it will not be processed automatically */
			if ("revoke".equals(actionType) || "refuse".equals(actionType) || "back".equals(actionType)) {
				return false;
			} else {
				if (userList.contains(userId) && "approve".equals(actionType)) {
					return true;
				}
			}
		}
		// No decisive comment, including an empty comment list, means the node is not treated as
		// already approved.
		return false;
	}
}
