package cn.brarilin.workflow.activimpl.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * Title: WorkVariable
 *
 * Description: Variable settings
 *
 */
public class WorkVariable {

    // Application start node
    public static final String IS_FIRST_STEP = "isFirstStep";
    // Process starter
    public static final String STARTER = "applyUser";
    // Name of the process starter
    public static final String STARTER_NAME = "APPLY_USER";
    // Proxy starter of the process
    public static final String PROXY_STARTER = "actProxyUser";
    // Records the organization ID of the submitter of user
    public static final String CORPORGID = "CorpOrgId";
    // Record the organization ID of the current task
    public static final String ORGUNITID = "OrgUnitId";

    // Process operation type, record the user's last step action
    public static final String ACTION = "action";
    public static final String BEFORE_ACTION = "BEFORE_ACTION";
    // Process operation approval method type
    public static final String APPROVE = "approve";
    public static final String INSTEAD_APPROVE = "insteadApprove";
    public static final String REPLACE_APPROVE = "replaceApprove";
    public static final String REBACK = "reback";
    public static final String IS_CHECK_APPROVER = "is_check_approver";
    // Approval by an administrator
    public static final String ADMIN_APPROVE = "admin_approve";
    /**
     * This action value differs from the task property TASKATT_AUTO_APPROVE ("autoApprove"), so
     * the two are not interchangeable.
     */
    public static final String AUTO_APPROVE = "auto_approve";
    public static final String REFUSE = "refuse";
    public static final String ADMIN_REFUSE = "admin_refuse";
    public static final String REVOKE = "revoke";
    public static final String BACK = "back";
    // Return by an administrator
    public static final String ADMIN_BACK = "admin_back";
    public static final String BACK_UP = "back_up";
    // Add signs
    public static final String ENTRUST = "entrust";
    public static final String ADMIN_ENTRUST = "admin_entrust";
    /**
     * Unlike the lower-case actions above, the entrust outcome values are upper case. getTypeName
     * looks them up by these exact strings, so a stored action must match them.
     */
    public static final String ENTRUST_BACK = "ENTRUST_BACK";
    public static final String ENTRUST_ADMIN_BACK = "ENTRUST_ADMIN_BACK";
    public static final String ENTRUST_APPROVE = "ENTRUST_APPROVE";
    public static final String ENTRUST_ADMIN_APPROVE = "ENTRUST_ADMIN_APPROVE";
    public static final String ENTRUST_REFUSE = "ENTRUST_REFUSE";
    public static final String ENTRUST_ADMIN_REFUSE = "ENTRUST_ADMIN_REFUSE";

    //Transfer to another approver
    public static final String TURNOTHER = "turnOther";
    //Transfer by an administrator
    public static final String ADMIN_TURNOTHER = "admin_turnOther";
    public static final String SUSPEND = "suspend";
    public static final String ACTIVATE = "activate";
    public static final String SUBMIT_AGAIN = "submit_again";
    // Apply and delete operation types
    public static final String APPLY = "apply";
    public static final String DELETE = "delete";
    // Task event types
    public static final String TASK_CREATED = "taskCreate";
    public static final String TASK_COMPLETED = "taskCompleted";

    //Whether handled by an administrator
    public static String IS_ADMIN = "isAdmin";
    //The person who is going through the process
    public static String HANDLE_USER = "HANDLE_USER";
    //Source of the approval
    public static String SRC_HANDLER = "SRC_HANDLER";
    // Business key
    public static final String BUSINESSKEY = "businessKey";
    public static final String WORKKEY = "workKey";
    // comments
    public static final String COMMENT = "comment";
    // form address
    public static final String FORMKEY = "formKey";
    public static final String USERID = "userId";
    // owner
    public static final String ACT_OWNER = "ACT_OWNER";
    public static final String ASSIGNEE = "assignee";
    public static final String CANDIDATEUSER = "CandidateUser";
    public static final String CANDIDATEROLE = "CandidateGroupId";

    public static final String DEPT_ADMIN = "DEPT_ADMIN";
    // Super administrator
    public static final String SUPER_ADMIN = "SUPER_ADMIN";
    public static final String SUPER1_DEPT_ADMIN = "SUPER1_DEPT_ADMIN";
    public static final String SUPER2_DEPT_ADMIN = "SUPER2_DEPT_ADMIN";
    // department
    public static final String DEPT_OPTION = "DEPT_OPTION";
    // Institute
    public static final String INSTITUTE_OPTION = "INSTITUTE_OPTION";
    // Academy
    public static final String ACADAMY_OPTION = "ACADAMY_OPTION";
    // Department director
    public static final String DIRECTOR = "DIRECTOR";
    // Department Vice Director
    public static final String DEPUTY_DIRECTOR = "DEPUTY_DIRECTOR";
    // President
    public static final String PRESIDENT = "PRESIDENT";
    // Vice President
    public static final String VICE_PRESIDENT = "VICE_PRESIDENT";
    public static final String CUSTOM_PROJECT_USER = "CUSTOM_PROJECT_USER";
    public static final String EXECUTIVE_DIRECTOR = "EXECUTIVE_DIRECTOR";
    public static final String ACT_NEWS_WORKKET = "NEW_APPR_DEMO";
    public static final String FATHER_TOP_ORGID = "-1";
    public static final String ACT_TENANTID = "tenantId";
    public static final String ACT_USER = "activitiUser";
    public static final String ACT_DESCRIPTION = "description";
    public static final String TASK = "task";
    public static final String PARENT_TASK = "parentTask";

    // 是否是多人会签
    public static final String IS_MULTITASK = "isMultiTask";
    // Operation type and page correspondence
    public static final String APPLY_PAGE = "apply";
    public static final String APPROVAL_PAGE = "approval";
    public static final String DETAIL_PAGE = "detail";
    // Process definition
    public static final String XML_NAME = "name";
    public static final String XML_URL = "url";
    public static final String XML_TITLE = "title";
    public static final String XML_WATCH_TITLE = "watchTitle";
    public static final String XML_SYSTEM_NOTICE = "systemMessage";
    // Notice definitions
    public static final String XML_NOTICE_BACK = "back";
    /**
     * These share their strings with the APPROVE, BACK and REFUSE actions, just as APPLY_PAGE
     * shares "apply" with APPLY. The constants are separate, so changing one member of a pair
     * leaves the other as it is.
     */
    public static final String XML_NOTICE_APPROVE = "approve";
    public static final String XML_NOTICE_REFUSE = "refuse";
    /**
     * This holds the same string as TASKATT_MSG_ACTIVITY.
     */
    public static final String XML_MSG_ACTIVITY = "msgActivity";
    public static final String XML_AUTH_PAGE = "authPage";
    public static final String XML_EVENTLISTENER = "eventListener";
    public static final String XML_TYPE = "type";
    public static final String XML_EMAIL = "email";
    public static final String AUTH_PAGE_ROUTE = "app.activiti.approveList";
    public static final String STAFF_TYPE = "STAFF_TYPE";
    public static final String ACT_JOINTLY = "_JOINTLY";
    //The total number of approvers.
    public static final String JOINTLY_SUM = "nrOfInstances";
    //The number of approvers to be approved.
    public static final String JOINTLY_ACTIVE = "nrOfActiveInstances";
    //Number of completed approvals.
    public static final String JOINTLY_COMPLETED = "nrOfCompletedInstances";
    //The sequence number of the approver.
    public static final String JOINTLY_LOOP_COUNT = "loopCounter";
    //Number of agreeing votes.
    public static final String JOINTLY_AGREE_COUNT = "jointlyAgreeCount";
    //Number of rejecting votes.
    public static final String JOINTLY_REJECT_COUNT = "jointlyRejectCount";
    //The pass ratio.
    public static final String JOINTLY_PASS_RATE = "passRate";
    /**
     * These three are action values with labels in getTypeName.
     */
    public static final String JOINTLY_REJECT = "JOINTLY_REJECT";
    public static final String JOINTLY_AGREE = "JOINTLY_AGREE";
    public static final String JOINTLY_BACK = "JOINTLY_BACK";
    /**
     * The value is "jointlyBack", which is not the JOINTLY_BACK action. This one is a process
     * variable listed in initWorkParam.
     */
    public static final String JOINTLY_RETURN = "jointlyBack";
    //Record the last group members of the sub-process
    public static final String JOINTLY_USERS = "jointlyUsers";
    // Task ID
    public static final String TASK_DEF_KEY = "TASK_DEF_KEY";
    // Task Name
    public static final String TASK_DEF_NAME = "TASK_DEF_NAME";
    // Task property
    //Support batch approval.
    public static final String TASKATT_BATCH_APPROVE = "batchApprove";
    //Support automatic approval.
    public static final String TASKATT_AUTO_APPROVE = "autoApprove";
    //Co-signers.
    public static final String TASKATT_JOINTLY = "jointly";
    //Choose approvers.
    public static final String TASKATT_CHOOSE = "choosePeople";
    public static final String TASKATT_SELFUNAUTH = "selfUnAuth";
    // Todo List notices you by email
    public static final String TASKATT_TODONOTICEBYEMAIL = "todoNoticeByEmail";
    // Todo List overtime is reminded by email
    public static final String TASKATT_TODO_OUTTIME = "todoOutTimeDay";
    // Todo List displays message window
    public static final String TASKATT_MSG_ACTIVITY = "msgActivity";
    // Allow initiators to specify approvers
    public static final String TASKATT_APPLY_SELECT = "applyerSelect";
    // Condition for initiators to specify approvers
    public static final String TASKATT_APPLY_SELECT_CONDITION = "applyerSelectText";

    // Role type: users
    public static final String ACT_ROLETYPE_USER = "USERS";
    // Role type: role
    public static final String ACT_ROLETYPE_ROLE = "ROLE";
    // Role type: rule
    public static final String ACT_ROLETYPE_RULE = "RULE";

    /**
     * Initialize workflow parameters
     *
     * @return names of the workflow parameters
     */
    public static List<String> initWorkParam() {
        // Each call returns a new mutable list, so a caller may add to it without affecting other
        // callers. The order follows the adds below.
        List list = new ArrayList();
        list.add(ACTION);//Process operation type
        list.add(BUSINESSKEY);//Business key
        list.add(WORKKEY);//process
        list.add(CORPORGID);//Record the organization ID of the submitter.
        list.add(ORGUNITID);//Record the organization ID of the current task.
        list.add(STARTER);//Process starter
        list.add(STARTER_NAME);//Name of the process starter
        list.add(PROXY_STARTER);//Proxy starter of the process
        list.add(STAFF_TYPE);
        list.add(ACT_TENANTID);
        list.add(USERID);
        // These four are the multi-instance variable names that Activiti sets itself, so their
        // constants must keep exactly these values.
        list.add(JOINTLY_SUM);
        list.add(JOINTLY_ACTIVE);
        list.add(JOINTLY_COMPLETED);
        list.add(JOINTLY_LOOP_COUNT);
        list.add(JOINTLY_AGREE_COUNT);
        list.add(JOINTLY_REJECT_COUNT);
        list.add(JOINTLY_PASS_RATE);
        list.add(JOINTLY_RETURN);
        return list;
    }

    public static String getTypeName(String action) {
        // The map is rebuilt on each call. An action that is null or not listed returns null, so
        // callers must handle null.
        Map map = new HashMap();
        map.put(REBACK, "撤回");
        map.put(INSTEAD_APPROVE, "代录");
        // Several actions share one label (approve, replace and auto approve, and both back
        // types), so a label cannot be mapped back to a single action.
        map.put(REPLACE_APPROVE, "同意");
        map.put(APPROVE, "同意");
        map.put(ADMIN_APPROVE, "管理员同意");
        map.put(AUTO_APPROVE, "同意");
        map.put(REFUSE, "不同意");
        map.put(ADMIN_REFUSE, "管理员不同意");
        map.put(REVOKE, "撤销");
        map.put(BACK, "退回");
        map.put(ADMIN_BACK, "管理员退回");
        map.put(BACK_UP, "退回");
        // This key has no constant here, so the literal must match the value stored as the action.
        map.put("free_back", "退回");
        map.put(ENTRUST, "加签");
        map.put(ADMIN_ENTRUST, "管理员加签");
        map.put(ENTRUST_APPROVE, "加签-同意");
        map.put(ENTRUST_ADMIN_APPROVE, "管理员-加签-同意");
        map.put(ENTRUST_BACK, "加签-退回");
        map.put(ENTRUST_ADMIN_BACK, "管理员-加签-退回");
        map.put(ENTRUST_REFUSE, "加签-不同意");
        map.put(ENTRUST_ADMIN_REFUSE, "管理员-加签-不同意");
        map.put(TURNOTHER, "转批");
        map.put(ADMIN_TURNOTHER, "管理员转批");
        map.put(SUSPEND, "暂停");
        map.put(ACTIVATE, "激活");
        map.put(SUBMIT_AGAIN, "重新提交");
        map.put(APPLY, "申请");
        map.put(DELETE, "删除");
        //会签操作类型
        map.put(WorkVariable.JOINTLY_REJECT, "会签不通过");
        map.put(WorkVariable.JOINTLY_AGREE, "会签同意");
        map.put(WorkVariable.JOINTLY_BACK, "会签退回");
        return (String) map.get(action);
    }

}
