/*
 * Chooses who handles a newly created task by setting its assignee or candidate users. It tries a
 * series of cases in order, and the first one that applies returns. Tasks keyed "apply" and joint
 * activities are skipped. A "back_up" action restores the user recorded in the comments, and an
 * "activitiUser" entry for this activity overrides everything else. Otherwise a preset assignee is
 * swapped for their delegate, or the default role codes are expanded to users, which are filtered
 * by delegation and the self-approval rule and then set as candidates.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.ActivitiActionService;
import cn.brarilin.activiti.service.ActivitiCommentService;
import cn.brarilin.activiti.service.ActivitiRoleService;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;
import cn.brarilin.taskEntrust.service.TaskEntrustService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FindUserGloabalEventListener extends BaseActivitiTaskEventListener {
    /**
     * Each of these fields is reassigned from the Spring context by its getter on every call, so
     * it only holds the bean fetched last.
     */
    private ActivitiRoleService activitiRoleService;
    private TaskEntrustService taskEntrustService;
    private ActivitiActionService activitiActionService;

    @Override
    public void execute(String action, String businessKey) {
        // The task keyed "apply" gets no lookup at all, so it keeps whatever assignee and
        // candidates it was created with.
        if(getTask().getTaskDefinitionKey().equals("apply")){
            return;
        }
        // The cache returns a flag string, and only an exact "TRUE" counts; null or any other
        // value falls through to the lookup.
        boolean isJointlyActivity = "TRUE".equals(CacheActiviti.isJointly(getTask().getProcessDefinitionId(), getActivityId()));
        if(isJointlyActivity){
            return;
        }
        //系统提供的指定返回的退回，comment中存储着指定退回的环节id与userId
        if ("back_up".equals(getVariables().get("action"))) {
            // The first comment whose taskDefKey matches this task wins: its candidates are
            // cleared and its userId becomes the assignee. If nothing matches, the task keeps its
            // current handlers, because the method returns either way.
            List<Map> listMap = SpringInit.getBean(ActivitiCommentService.class).getComentList((String)getVariables().get("workKey"), businessKey);
            for (Map map : listMap) {
                if (this.getTask().getTaskDefinitionKey().equals(map.get("taskDefKey"))) {
                    cleanCandidates();
                    this.getTask().setAssignee((String) map.get("userId"));
                    break;
                }
            }
            return;
        }
        
        List<String> roleCodes = new ArrayList<>();
        roleCodes.addAll(getDefaultRoleList());

        String workKey = (String) getVariables().get("workKey");
        // 申请人Id
        String startUserId = (String) getVariables().get("applyUser");
        // When this flag is "TRUE", the applicant may not handle this task; the check is applied
        // both to a preset assignee and to each candidate below.
        String isSelfUnAuth = CacheActiviti.isSelfUnAuth(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey());
        // activitiUser is read as a list of maps holding activityId and userList. A non-empty list
        // for the current activity replaces the assignee and candidates and ends the method, while
        // an empty or missing list falls through.
        if(getVariables().get("activitiUser")!=null) {
            List userList = getUserByActivity((List)getVariables().get("activitiUser"), getActivityId());
            if(userList.size()>0) {
                setAssignee(null);
                cleanCandidates();
                setCandidateUsers(userList);
                return;
            }
        }

        // 1.如果指定了处理人(负责人),则需要检测当前指定人是否有权力如果没有权力则找到权力人
        if (StringUtil.isNotEmpty(getAssignee())) {
            // The self-approval check below tests the original assignee, not the delegate, so an
            // applicant is rejected even when they have a delegate; with no delegate the assignee
            // is kept.
            String handleUser = getTaskEntrustService().queryHandleUser(getAssignee(), workKey);
            if ("TRUE".equals(isSelfUnAuth) && getAssignee().equals(startUserId)) {
                throw new BaseRuningTimeException("activiti.findUser.notFound");
            }
            if(StringUtil.isNotEmpty(handleUser)) {
                setAssignee(handleUser);
            }
        } else if(StringUtil.isEmpty(getAssignee()) && roleCodes.size()>0){
        	List<String> userList = new ArrayList<>();
        	if(getDefaultUserList().size()>0) {
        		userList.addAll(getDefaultUserList());
        	}
        	boolean isChoose = false;
            for(String roleCode : roleCodes) {
                // Any of these three codes stops the loop and skips candidate setting entirely.
                // For example, roles [A, DEPT_OPTION] query A's users and pass A to
                // delCandidateGroupId, then break, and no candidates are set.
                if("DEPT_OPTION".equals(roleCode) || "INSTITUTE_OPTION".equals(roleCode) || "ACADAMY_OPTION".equals(roleCode)) {
                	isChoose = true;
                	break;
                }
                Map variables =  getActivitiVariables();
                // When present, the proxy user replaces startUserId for the self-approval check;
                // the variables are re-read on each pass.
                if(variables.get("actProxyUser") != null){
                    startUserId = (String) variables.get("actProxyUser");
                }
                String corpId = (String) variables.get("CorpOrgId");
                List queryUserList = this.getActivitiRoleService().queryUser(corpId,roleCode, variables);
                if(queryUserList.size()>0) {
                	userList.addAll(queryUserList);
                }
                delCandidateGroupId(roleCode);
            }
            if(!isChoose) {
            	// Every text "null" and every null entry is dropped before the delegate lookup.
            	userList.removeAll(Collections.singleton("null"));
                userList.removeAll(Collections.singleton(null));
            	List newList = new ArrayList();
            	// Delegation is checked before the self-approval rule. For example, users [u1, u2]
            	// where u1 has delegate d1 and u2 is the applicant under the rule give [d1].
            	// Duplicates are not removed.
            	for(String userId : userList) {
            		String handleUser = getTaskEntrustService().queryHandleUser(userId, workKey);
            		if(StringUtil.isNotEmpty(handleUser)) {
            			newList.add(handleUser);
            			continue;
            		}
            		if ("TRUE".equals(isSelfUnAuth) && userId.equals(startUserId)) {
            			continue;
            		}
            		newList.add(userId);
            	}
            	if(newList.size()==0) {
            		// The error carries the name of the first cached role matching any of the
            		// codes, or "" if none match.
            		throw new BaseRuningTimeException("activiti.findUser.notFound", new String[]{getRoleName(roleCodes)});
            	}
            	setCandidateUsers(newList);
            }
        }
    }
    /**
     * Scans the cached roles in cache order and returns the ROLE_NAME of the first entry whose
     * ROLE_CODE is in the list, else "".
     */
    private String getRoleName(List roleCodes) {
    	String roleName = "";
    	List<Map> roleListMap = CacheActiviti.getActivitiRoles();
    	for(Map roleMap : roleListMap) {
    		String codemap = (String) roleMap.get("ROLE_CODE");
    		if(roleCodes.contains(codemap)) {
    			roleName = (String) roleMap.get("ROLE_NAME");
    			break;
    		}
    	}
    	return roleName;
    }

    /**
     * Returns the userList of the first map whose activityId matches, or a new empty list;
     * activityId must not be null.
     */
    private static List<String> getUserByActivity(List<Map> userMap, String activityId){
        for(Map map:userMap){
            String actId = (String)map.get("activityId");
            if (activityId.equals(actId)) {
                return (List)map.get("userList");
            }
        }
        return new ArrayList<String>();
    }

    /**
     * Removes every default candidate user and group from the task, so an assignee set afterwards
     * is the only handler.
     */
    private void cleanCandidates() {
        if(getDefaultUserList().size()>0) {
            for(String userid : getDefaultUserList()) {
                getTask().deleteCandidateUser(userid);
            }
        }
        if(getDefaultRoleList().size()>0) {
            for(String role : getDefaultRoleList()) {
                getTask().deleteCandidateGroup(role);
            }
        }
    }

    /**
     * The outcome hooks are all empty; this listener acts only through execute.
     */
    @Override
    public void lastApprove(String businessKey) {
    }

    @Override
    public void approve(String businessKey) {
    }

    @Override
    public void back(String businessKey) {
    }

    @Override
    public void revoke(String businessKey) {
    }

    @Override
    public void refuse(String businessKey) {
    }

    public ActivitiRoleService getActivitiRoleService() {
        activitiRoleService = SpringInit.getBean(ActivitiRoleService.class);
        return activitiRoleService;
    }

    public TaskEntrustService getTaskEntrustService() {
        taskEntrustService = SpringInit.getBean(TaskEntrustService.class);
        return taskEntrustService;
    }

    @Override
    public ActivitiActionService getActivitiActionService() {
        activitiActionService = SpringInit.getBean(ActivitiActionService.class);
        return activitiActionService;
    }
}
