/*
 * Records approval comments on Activiti tasks and reads the comment history back as display maps.
 * Both saveComment overloads turn a null or empty message into a placeholder span. They then set
 * the authenticated user through IdentityService and call TaskService.addComment, so the engine
 * records that user as the author. The first overload also finds the process instance and task
 * from workKey and businessKey via WorkActionService, and turns an "AUDIO:" message into an audio
 * player tag. getComentList and getComment convert DAO rows with Activiti column names into maps
 * with user display names, and the list also adds department names.
 */
package cn.brarilin.workflow.activimpl.service;

import cn.brarilin.system.service.AppendixService;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.dao.WorkCommentDao;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.service.WorkCommentService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.IdentityService;
import org.activiti.engine.TaskService;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class WorkCommentServiceImpl implements WorkCommentService {

    @Autowired
    private IdentityService identityService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private WorkActionService workActionService;
    @Autowired
    private WorkCommentDao workCommentDao;
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;
    @Autowired
    private AppendixService appendixService;
    
	public static final Logger log = LoggerFactory.getLogger(WorkCommentServiceImpl.class);

	/**
	 * When no process instance matches workKey and businessKey, no comment is written, and only
	 * the AUDIO relation update can run.
	 */
	@Override
    public void saveComment(String workKey, String businessKey, String message, String actionType, String taskDefinitionKey, String isAdmin,
        String currentUserId) {
        if (message == null) {
            message = "";
        }
        ProcessInstance processInstance = workActionService.findProcessInstanceByBusinessKey(workKey, businessKey);
        // The task is looked up before the appendix relations are updated, so a missing task stops
        // the save before anything is written.
        Task task = processInstance == null ? null : workActionService.findTaskByProcessInstanceId(processInstance.getId(),
            taskDefinitionKey, isAdmin, currentUserId);
        if (processInstance != null && task == null) {
            throw new IllegalStateException("No active task for business key " + businessKey);
        }
        if (message.startsWith("AUDIO:")){
        	// The attachment ids "AUDIO:a1,a2" are linked to the business key, and the comment
        	// becomes a player tag keyed by that business key.
        	String[] appendixIds = message.replace("AUDIO:", "").split(",");
        	appendixService.updateRelations(appendixIds, "ACT_HI_COMMENT", businessKey);
        	message = "<conow-audio-player audio-id=\"" + businessKey + '"' + " table-name='ACT_HI_COMMENT'" + " theme='2'>";
        }else {
        	// Any other empty message becomes a span holding a line break, so the stored comment
        	// is never empty.
        	if(StringUtil.isEmpty(message)) {
        		message = "<span><br/></span>";
        	}
        }
        if (processInstance != null) {
            // The authenticated user is set right before addComment because the engine takes the
            // comment author from it.
            identityService.setAuthenticatedUserId(currentUserId);
            taskService.addComment(task.getId(), task.getProcessInstanceId(), actionType, message);
        }
    }
    /**
     * Takes the task directly, so there is no lookup and no AUDIO handling: a message starting
     * with "AUDIO:" is stored as given.
     */
    @Override
    public void saveComment(Task task, String businessKey, String userId, String message,
                            String actionType) {
        if (message == null) {
            message = "";
        }
        if (!message.startsWith("AUDIO:") && StringUtil.isEmpty(message)) {
        	message = "<span><br/></span>";
        }
            identityService.setAuthenticatedUserId(userId);
            taskService.addComment(task.getId(), task.getProcessInstanceId(), actionType, message);
    }

    /**
     * Converts each comment row, in DAO order, into a display map, and makes two user-service
     * lookups per row for USER_ID_. Conversion stops after the first row whose TASK_DEF_KEY_ is
     * "apply"; that row is included and later rows are dropped. For rows A, B(apply), C, the
     * result is [A, B].
     */
    @Override
    public List<Map> getComentList(String workKey, String businessKey) {
        List comments = workCommentDao.getComments(workKey, businessKey);
        List list = new ArrayList();
        for (int i = 0; i < comments.size(); i++) {
            Map comment = (Map) comments.get(i);
            Map cm = new HashMap();
            Map<String,String> userInfoMap=userAndOrgDependentService.getUserInfoByUserId((String) comment.get("USER_ID_"));
            cm.put("userId", comment.get("USER_ID_"));
            cm.put("userName", userAndOrgDependentService.getUserShowNameById((String) comment.get("USER_ID_")));
            cm.put("type", (String) comment.get("TYPE_"));
            cm.put("deptName", userInfoMap.get("departmentName"));
            cm.put("deptSecondName", userInfoMap.get("departmentSecondName"));

            // A revoke comment shows a fixed applicant label instead of the task name in NAME_.
            if ("revoke".equals((String) comment.get("TYPE_"))) {
                cm.put("name", "申请人");
            } else {
                cm.put("name", (String) comment.get("NAME_"));
            }
            cm.put("taskDefKey", (String) comment.get("TASK_DEF_KEY_"));
            cm.put("actionType", WorkVariable.getTypeName((String) comment.get("TYPE_")));
            // TIME_, START_TIME_ and END_TIME_ are read as strings, parsed with DateUtil.parasDate
            // and formatted again with DateUtil.dateToString, so all times share one display
            // format.
            cm.put("time", DateUtil.dateToString(DateUtil.parasDate((String) comment.get("TIME_"))));
            cm.put("fullMessage", comment.get("MESSAGE_"));
            cm.put("startTime", DateUtil.dateToString(DateUtil.parasDate((String) comment.get("START_TIME_"))));
            cm.put("endTime",DateUtil.dateToString(DateUtil.parasDate((String) comment.get("END_TIME_"))));
            cm.put("duration", (String) comment.get("Duration_"));

            String taskDefKey = (String) comment.get("TASK_DEF_KEY_");
            if (taskDefKey == "apply" || "apply".equals(taskDefKey)) {
                list.add(cm);
                break;
            }
            list.add(cm);
        }
        return list;
    }

    /**
     * Returns an empty map rather than null when the DAO finds no comment. Otherwise it fills the
     * same fields as a getComentList entry, except the department names and the start time, end
     * time and duration.
     */
    @Override
    public Map getComment(String businessKey, String workKey, String taskKey) {
        Map comment = workCommentDao.getComment(businessKey, workKey, taskKey);
        Map cm = new HashMap();
        if (comment != null) {
            cm.put("userId", comment.get("USER_ID_"));
            cm.put("userName", userAndOrgDependentService.getUserShowNameById((String) comment.get("USER_ID_")));
            cm.put("type", (String) comment.get("TYPE_"));
            if ("revoke".equals((String) comment.get("TYPE_"))) {
                cm.put("name", "申请人");
            } else {
                cm.put("name", (String) comment.get("NAME_"));
            }
            cm.put("taskDefKey", (String) comment.get("TASK_DEF_KEY_"));
            cm.put("actionType", WorkVariable.getTypeName((String) comment.get("TYPE_")));
            cm.put("time", DateUtil.dateToString(DateUtil.parasDate((String) comment.get("TIME_"))));
            cm.put("fullMessage", comment.get("MESSAGE_"));
        }
        return cm;
    }
}
