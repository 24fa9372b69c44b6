package cn.brarilin.workflow.operation;

import cn.brarilin.workflow.WorkflowTestSupport;

import java.util.List;
import java.util.Map;

import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.junit.Before;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The process "backFlow" (apply, check, review, sign) with one handler per node: bkChecker,
 * bkReviewer, bkSigner; applicant bkApplicant. Its task descriptions carry the business key
 * (through the detail url template), as the add-sign sub-tasks need.
 */
public abstract class BackFlowTestSupport extends WorkflowTestSupport {

    private static boolean prepared;

    @Autowired
    protected TaskService taskService;

    @Before
    public void prepareBackFlow() {
        if (prepared) {
            return;
        }
        prepared = true;
        deploy("backFlow");
        role("BACK_CHECKERS", "bkChecker");
        role("BACK_REVIEWERS", "bkReviewer");
        role("BACK_SIGNERS", "bkSigner");
        jdbc.update("INSERT INTO ACT_CONFIG_VALUE (ID, WORKFLOW_KEY, EXECUTION_CONTEXT_KEY, CONFIG_ITEM_KEY, CONFIG_ITEM_VALUE)"
                + " VALUES ('backFlow-detail', 'backFlow', 'main', 'apply_detail_url', '/apply/detail?id=#businessKey#')");
    }

    /** Starts (or resubmits) the business record as the applicant. */
    protected void start(String businessKey) throws Exception {
        start("backFlow", businessKey, "bkApplicant");
    }

    /** POSTs {workKey, businessKey, comment} plus the extra JSON members given. */
    protected Map operate(String operation, String userId, String businessKey, String extra) throws Exception {
        return postJson("/workflowui/operation/" + operation, signIn(userId), "{\"workKey\":\"backFlow\",\"businessKey\":\""
                + businessKey + "\",\"comment\":\"" + operation + " by " + userId + "\"" + extra + "}");
    }

    /** The one open task of the record that is not an add-sign sub-task. */
    protected Task task(String businessKey) {
        return taskService.createTaskQuery().processInstanceBusinessKey(businessKey).list().stream()
                .filter(t -> t.getParentTaskId() == null).findFirst().get();
    }

    /** The comments of the record as "type:user". */
    protected List<String> comments(String businessKey) {
        return jdbc.queryForList("SELECT C.TYPE_ || ':' || C.USER_ID_ FROM ACT_HI_COMMENT C JOIN ACT_HI_PROCINST P"
                + " ON P.ID_ = C.PROC_INST_ID_ WHERE P.BUSINESS_KEY_ = ?", String.class, businessKey);
    }

    @SuppressWarnings("unchecked")
    protected static Object nextUser(Map answer) {
        Map data = (Map) answer.get("data");
        return ((Map) ((List) data.get("nextTodoUserList")).get(0)).get("USER_ID");
    }

}
