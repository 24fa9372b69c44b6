package cn.brarilin.activiti.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程相关常量定义
 * 
 */
public class ActivitiVariable {
	/**
	 * 流程流转标志,为true 表示首个流程启动的意思
	 */
	public static final String IS_FIRST_STEP = "isFirstStep";
	/**
	 * 流程启动者
	 */
	public static final String STARTER = "applyUser";
	/**
	 * 流程启动者名称
	 */
	public static final String STARTER_NAME = "APPLY_USER";
	/**
	 * 流程代理启动者
	 */
	public static final String PROXY_STARTER = "actProxyUser";
	/**
	 * 申请人公司
	 */
	public static final String CORPORGID = "CorpOrgId";
	/**
	 * 操作类型
	 */
	public static final String ORGUNITID = "OrgUnitId";

	/**
	 * Key of the process variable that holds the current operation. Its values are the action
	 * codes declared below, which getTypeName turns into labels, and it is the first key that
	 * initWorkParam lists.
	 */
	public static final String ACTION = "action";

	public static final String BEFORE_ACTION = "BEFORE_ACTION";

	/**
	 * 同意
	 */
	public static final String APPROVE = "approve";
	/**
	 * 标识是否需要检测审批人
	 */
	public static final String IS_CHECK_APPROVER = "is_check_approver";
	/**
	 * 管理员操作同意
	 */
	public static final String ADMIN_APPROVE = "admin_approve";
	/**
	 * 自动审批操作同意
	 */
	public static final String AUTO_APPROVE = "auto_approve";
	/**
	 * 不同意
	 */
	public static final String REFUSE = "refuse";
	/**
	 * 管理员操作不同意
	 */
	public static final String ADMIN_REFUSE = "admin_refuse";
	/**
	 * 撤销
	 */
	public static final String REVOKE = "revoke";
	/**
	 * 退回
	 */
	public static final String BACK = "back";
	/**
	 * 管理员操作退回
	 */
	public static final String ADMIN_BACK = "admin_back";

	/**
	 * 回退到上一审批
	 */
	public static final String BACK_UP = "back_up";

	/**
	 * 加签
	 */
	public static final String ENTRUST = "entrust";
	/**
	 * 管理员操作加签
	 */
	public static final String ADMIN_ENTRUST = "admin_entrust";
	/**
	 * 加签操作退回
	 */
	public static final String ENTRUST_BACK = "ENTRUST_BACK";
	/**
	 * 管理员加签操作退回
	 */
	public static final String ENTRUST_ADMIN_BACK = "ENTRUST_ADMIN_BACK";
	/**
	 * 加签操作同意
	 */
	public static final String ENTRUST_APPROVE = "ENTRUST_APPROVE";
	/**
	 * 管理员加签操作同意
	 */
	public static final String ENTRUST_ADMIN_APPROVE = "ENTRUST_ADMIN_APPROVE";

	/**
	 * 加签操作不同意
	 */
	public static final String ENTRUST_REFUSE = "ENTRUST_REFUSE";
	/**
	 * 管理员加签操作不同意
	 */
	public static final String ENTRUST_ADMIN_REFUSE = "ENTRUST_ADMIN_REFUSE";
	/**
	 * 转批
	 */
	public static final String TURNOTHER = "turnOther";
	/**
	 * 管理员转批
	 */
	public static final String ADMIN_TURNOTHER = "admin_turnOther";
	/**
	 * 暂停
	 */
	public static final String SUSPEND = "suspend";
	/**
	 * 激活
	 */
	public static final String ACTIVATE = "activate";
	/**
	 * 重新提交
	 */
	public static final String SUBMIT_AGAIN = "submit_again";
	/**
	 * 申请
	 */
	public static final String APPLY = "apply";
	/**
	 * 删除
	 */
	public static final String DELETE = "delete";
	/**
	 * 标识一个节点任务流程到这里创建
	 */
	public static final String TASK_CREATED = "taskCreate";
	/**
	 * 标识一个节点任务办理完成时
	 */
	public static final String TASK_COMPLETED = "taskCompleted";

	/**
	 * 是否是管理员审批
	 */
	public static String IS_ADMIN = "isAdmin";

	/**
	 * 存储批量审批时 多个用户id 使用#号分割
	 */
	public static String HANDLE_USER = "HANDLE_USER";

	/**
	 * 用于标识任务的 来源
	 */
	public static String SRC_HANDLER = "SRC_HANDLER";

	/**
	 * 业务key
	 */
	public static final String BUSINESSKEY = "businessKey";
	/**
	 * 工作流key
	 */
	public static final String WORKKEY = "workKey";

	/**
	 * 审批流程中的意见
	 */
	public static final String COMMENT = "comment";

	public static final String FORMKEY = "formKey";

	public static final String USERID = "userId";
	/**
	 * 任务拥有者
	 */
	public static final String ACT_OWNER = "ACT_OWNER";
	/**
	 * 任务指派者 具体用户
	 */
	public static final String ASSIGNEE = "assignee";
	/**
	 * 侯选人
	 */
	public static final String CANDIDATEUSER = "CandidateUser";

	/**
	 * 侯选角色
	 */
	public static final String CANDIDATEROLE = "CandidateGroupId";

	/**
	 * 管理角色
	 */
	public static final String DEPT_ADMIN = "DEPT_ADMIN";
	/**
	 * 超级管理员
	 */
	public static final String SUPER_ADMIN = "SUPER_ADMIN";
	/**
	 * 超级管理员1
	 */
	public static final String SUPER1_DEPT_ADMIN = "SUPER1_DEPT_ADMIN";
	/**
	 * 超级管理员2
	 */
	public static final String SUPER2_DEPT_ADMIN = "SUPER2_DEPT_ADMIN";
	/**
	 * 部门管理员角色
	 */
	public static final String DEPT_OPTION = "DEPT_OPTION";
	/**
	 * 研究所管理员角色
	 */
	public static final String INSTITUTE_OPTION = "INSTITUTE_OPTION";
	/**
	 * 研究院管理员角色
	 */
	public static final String ACADAMY_OPTION = "ACADAMY_OPTION";
	/**
	 * 所长
	 */
	public static final String DIRECTOR = "DIRECTOR";
	/**
	 * 副所长
	 */
	public static final String DEPUTY_DIRECTOR = "DEPUTY_DIRECTOR";

	/**
	 * 院长
	 */
	public static final String PRESIDENT = "PRESIDENT";

	/**
	 * 副院长
	 */
	public static final String VICE_PRESIDENT = "VICE_PRESIDENT";

	/**
	 * 所自定义流程管理员
	 */
	public static final String CUSTOM_PROJECT_USER = "CUSTOM_PROJECT_USER";
	
	/**
	**党委副书记
	**/
	public static final String EXECUTIVE_DIRECTOR = "EXECUTIVE_DIRECTOR";

	// 待办的worketKey
	public static final String ACT_NEWS_WORKKET = "NEW_APPR_DEMO";

	/**
	 * 代办的 顶级 父级id 默认为-1
	 */
	public static final String FATHER_TOP_ORGID = "-1";

	/**
	 * 多租户
	 */
	public static final String ACT_TENANTID = "tenantId";

	/**
	 * UserTaskBean 参数 activitiUser
	 */
	public static final String ACT_USER = "activitiUser";

	/**
	 * UserTaskBean参数 description
	 */
	public static final String ACT_DESCRIPTION = "description";

	/**
	 * 代办中的是子流程存储的意见参数 task
	 */
	public static final String TASK = "task";

	/**
	 * 代办中的是子流程存储的意见参数 parentTask
	 */
	public static final String PARENT_TASK = "parentTask";

	/**
	 * 是否是 多实例任务的标识
	 */
	public static final String IS_MULTITASK = "isMultiTask";

	/**
	 * Page names share text with action codes: APPLY_PAGE equals APPLY. A value such as "apply"
	 * read from a variable cannot by itself show whether it names the page or the action.
	 */
	public static final String APPLY_PAGE = "apply";
	public static final String APPROVAL_PAGE = "approval";
	public static final String DETAIL_PAGE = "detail";

	///////////////// 待办信息变量
	///////////////// START////////////////////////////////////////////////////////////
	public static final String XML_NAME = "name";
	public static final String XML_URL = "url";
	public static final String XML_TITLE = "title";
	public static final String XML_WATCH_TITLE = "watchTitle";
	public static final String XML_SYSTEM_NOTICE = "systemMessage";
	/**
	 * These three notice names have the same text as the action codes BACK, APPROVE and REFUSE;
	 * changing one side alone makes them differ.
	 */
	public static final String XML_NOTICE_BACK = "back";
	public static final String XML_NOTICE_APPROVE = "approve";
	public static final String XML_NOTICE_REFUSE = "refuse";
	/**
	 * Same text as TASKATT_MSG_ACTIVITY, the task attribute that CacheActiviti.isMsgActivity looks
	 * for.
	 */
	public static final String XML_MSG_ACTIVITY = "msgActivity";
	public static final String XML_AUTH_PAGE = "authPage";
	public static final String XML_EVENTLISTENER = "eventListener";
	public static final String XML_TYPE = "type";
	public static final String XML_EMAIL = "email";

	public static final String AUTH_PAGE_ROUTE = "app.activiti.approveList";

	/**
	 * Listed by initWorkParam, so the staff type travels with the other workflow variables.
	 */
	public static final String STAFF_TYPE = "STAFF_TYPE";
	///////////////// 待办信息变量
	///////////////// END////////////////////////////////////////////////////////////

	/**
	 * 会签使用的变量前缀
	 */
	public static final String ACT_JOINTLY = "_JOINTLY";
	/**
	 * 会签总数量变量
	 */
	public static final String JOINTLY_SUM = "nrOfInstances";

	/**
	 * 还未完成这会签总数量变量
	 */
	public static final String JOINTLY_ACTIVE = "nrOfActiveInstances";
	/**
	 * 已经处理这会签总数量变量
	 */
	public static final String JOINTLY_COMPLETED = "nrOfCompletedInstances";
	/**
	 * 会签轮次
	 */
	public static final String JOINTLY_LOOP_COUNT = "loopCounter";
	/**
	 * 会签通过人数
	 */
	public static final String JOINTLY_AGREE_COUNT = "jointlyAgreeCount";

	/**
	 * 会签不通过人数
	 */
	public static final String JOINTLY_REJECT_COUNT = "jointlyRejectCount";

	/**
	 * 会签通过比率
	 */
	public static final String JOINTLY_PASS_RATE = "passRate";

	/**
	 * 会签拒绝操作
	 */
	public static final String JOINTLY_REJECT = "JOINTLY_REJECT";
	/**
	 * 会签同意操作
	 */
	public static final String JOINTLY_AGREE = "JOINTLY_AGREE";
	/**
	 * 会签退回操作
	 */
	public static final String JOINTLY_BACK = "JOINTLY_BACK";

	/**
	 * 会签退回操作模型中存储变量
	 */
	public static final String JOINTLY_RETURN = "jointlyBack";
	/**
	 * 会签人员信息
	 */
	public static final String JOINTLY_USERS = "jointlyUsers";

	/**
	 * TASK_DEF_KEY
	 */
	public static final String TASK_DEF_KEY = "TASK_DEF_KEY";
	/**
	 * TASK_DEF_NAME
	 */
	public static final String TASK_DEF_NAME = "TASK_DEF_NAME";

	/**
	 * 任务环节属性参数 batchApprove 批量审批 autoApprove 自动审批 jointly 会签 choosePeople
	 * 选人环节多人
	 * 
	 */

	public static final String TASKATT_BATCH_APPROVE = "batchApprove";
	/**
	 * These task-attribute names are the ACTION values that CacheActiviti reads per task. Most
	 * getters there test them with String.contains on the task's '#'-joined action string, e.g.
	 * "batchApprove#jointly" yields TRUE for both batchApprove and jointly.
	 */
	public static final String TASKATT_AUTO_APPROVE = "autoApprove";
	public static final String TASKATT_JOINTLY = "jointly";
	public static final String TASKATT_CHOOSE = "choosePeople";
	public static final String TASKATT_SELFUNAUTH = "selfUnAuth";
	public static final String TASKATT_TODONOTICEBYEMAIL = "todoNoticeByEmail";
	public static final String TASKATT_TODO_OUTTIME = "todoOutTimeDay";
	public static final String TASKATT_MSG_ACTIVITY = "msgActivity";
	/**
	 * Unlike the other attributes, this name is compared with equals by
	 * CacheActiviti.isApplySelectActivity against each row's ACTION, together with the task key
	 * and a STATE of "TRUE".
	 */
	public static final String TASKATT_APPLY_SELECT = "applyerSelect";

	public static final String TASKATT_APPLY_SELECT_CONDITION = "applyerSelectText";
	/**
	 * 任务候选者角色类型为 人员
	 */
	public static final String ACT_ROLETYPE_USER = "USERS";

	/**
	 * 任务候选者角色类型为 角色
	 */
	public static final String ACT_ROLETYPE_ROLE = "ROLE";

	/**
	 * 任务候选者角色类型为 角色规则
	 */
	public static final String ACT_ROLETYPE_RULE = "RULE";

	/**
	 * 含义：获取的需要带入流程的变量
	 * 
	 * @return
	 */

	public static List<String> initWorkParam() {
		// Builds a fresh list on each call, so a caller may change it without affecting later
		// calls. It holds 19 keys in a fixed order and ends with the jointly-approval counters, of
		// which nrOfInstances, nrOfActiveInstances, nrOfCompletedInstances and loopCounter are the
		// standard Activiti multi-instance variables.
		List<String> ls = new ArrayList<String>();
		ls.add(ActivitiVariable.ACTION);
		ls.add(ActivitiVariable.BUSINESSKEY);
		ls.add(ActivitiVariable.WORKKEY);
		// Organisation keys use mixed case (CorpOrgId, OrgUnitId), so they must be read back with
		// exactly this text.
		ls.add(ActivitiVariable.CORPORGID);
		ls.add(ActivitiVariable.ORGUNITID);
		// STARTER and STARTER_NAME differ only in case and style (applyUser vs APPLY_USER), so
		// both keys are carried as separate variables.
		ls.add(ActivitiVariable.STARTER);
		ls.add(ActivitiVariable.STARTER_NAME);
		// 申请人代理
		ls.add(ActivitiVariable.PROXY_STARTER);
		// 人员类型
		ls.add(ActivitiVariable.STAFF_TYPE);

		// 流程租户Id
		ls.add(ActivitiVariable.ACT_TENANTID);

		// 任务办理人
		ls.add(ActivitiVariable.USERID);

		// 会签总数量
		ls.add(ActivitiVariable.JOINTLY_SUM);

		// 会签未完成的数量
		ls.add(ActivitiVariable.JOINTLY_ACTIVE);

		// 会签已经处理的数量
		ls.add(ActivitiVariable.JOINTLY_COMPLETED);

		// 会签循环变量
		ls.add(ActivitiVariable.JOINTLY_LOOP_COUNT);

		// 会签同意人数变量
		ls.add(ActivitiVariable.JOINTLY_AGREE_COUNT);

		// 会签不同意人数变量
		ls.add(ActivitiVariable.JOINTLY_REJECT_COUNT);

		// 会签通过比率
		ls.add(ActivitiVariable.JOINTLY_PASS_RATE);
		// 会签退回
		ls.add(ActivitiVariable.JOINTLY_RETURN);

		return ls;
	}

	/**
	 * 根据action值，返回action Name值
	 * 
	 * @param action
	 * @return
	 */
	public static String getTypeName(String action) {
		// Rebuilds the code-to-label map on every call and looks the code up. An unknown code, or
		// null, yields null: "admin_back" gives "管理员退回" and "xyz" gives null.
		Map<String, String> map = new HashMap<String, String>();
		map.put(ActivitiVariable.APPROVE, "同意");
		map.put(ActivitiVariable.ADMIN_APPROVE, "管理员同意");
		// Automatic approval shares the plain approval label, so the label alone does not tell the
		// two apart.
		map.put(ActivitiVariable.AUTO_APPROVE, "同意");
		map.put(ActivitiVariable.REFUSE, "不同意");
		map.put(ActivitiVariable.ADMIN_REFUSE, "管理员不同意");
		map.put(ActivitiVariable.REVOKE, "撤销");
		map.put(ActivitiVariable.BACK, "退回");
		map.put(ActivitiVariable.ADMIN_BACK, "管理员退回");

		map.put(ActivitiVariable.BACK_UP, "回退到上一审批");
		// This code has no constant in the class, so callers must pass the literal text to get its
		// label.
		map.put("free_back", "回退到所选审批环节");
		map.put(ActivitiVariable.ENTRUST, "加签");
		map.put(ActivitiVariable.ADMIN_ENTRUST, "管理员加签");

		// Entrust outcomes use upper-case codes, unlike the lower-case base actions, so
		// "ENTRUST_APPROVE" and "approve" are separate entries with their own labels.
		map.put(ActivitiVariable.ENTRUST_APPROVE, "加签-同意");
		map.put(ActivitiVariable.ENTRUST_ADMIN_APPROVE, "管理员-加签-同意");

		map.put(ActivitiVariable.ENTRUST_BACK, "加签-退回");
		map.put(ActivitiVariable.ENTRUST_ADMIN_BACK, "管理员-加签-退回");

		map.put(ActivitiVariable.ENTRUST_REFUSE, "加签-不同意");
		map.put(ActivitiVariable.ENTRUST_ADMIN_REFUSE, "管理员-加签-不同意");
		map.put(ActivitiVariable.TURNOTHER, "转批");
		map.put(ActivitiVariable.ADMIN_TURNOTHER, "管理员转批");
		map.put(ActivitiVariable.SUSPEND, "暂停");
		map.put(ActivitiVariable.ACTIVATE, "激活");
		map.put(ActivitiVariable.SUBMIT_AGAIN, "重新提交");
		map.put(ActivitiVariable.APPLY, "申请");
		map.put(ActivitiVariable.DELETE, "删除");

		// Jointly-approval outcome codes are mapped here too, although they are declared with the
		// multi-instance constants rather than with the other action codes.
		map.put(ActivitiVariable.JOINTLY_REJECT, "会签不通过");
		map.put(ActivitiVariable.JOINTLY_AGREE, "会签同意");
		map.put(ActivitiVariable.JOINTLY_BACK, "会签退回");
		return map.get(action);
	}
}
