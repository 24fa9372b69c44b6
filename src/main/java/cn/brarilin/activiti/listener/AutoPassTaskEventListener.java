package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.service.ActivitiCommentService;
import cn.brarilin.activiti.util.ActivitiVariable;
import cn.brarilin.activiti.util.CacheActiviti;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Implement automatic approval by matching upstream node ID (applicant, approver)
 * Even if the handler is not the specified one and if it has been processed, it will be automatically approved
 * For example: "test" processed the "confirm" node, still use "test" processed the ""print" node
 */
public class AutoPassTaskEventListener extends BaseActivitiTaskEventListener {
    private ActivitiCommentService activitiCommentService;//Operation comment record

    @Override
    public void execute(String type, String businessKey) {
        String pdfId = getTask().getProcessDefinitionId();
        String actId = getTask().getTaskDefinitionKey();
        //Node that needs automatic validation
        if(!"TRUE".equals(CacheActiviti.getAutoApproval(pdfId, actId))){
            return;
        }
        //Skip when the previous action was a fallback
        String upAction = (String) getVariables().get("action");
        if(StringUtil.isNotEmpty(upAction) && ("back_up".equals(upAction))){
            return;
        }
        //Get the valid person of the current task node
        if (StringUtil.isNotEmpty(super.getAssignee())) {
            String user =  super.getAssignee();
            //Comment history of this business
            List<Map> listMap = getActivitiCommentService().getComentList((String)getVariables().get("workKey"),businessKey);
            if(checkIsAuth(user,listMap)){
                autoPass(user, businessKey);
            }
        }else if (getDefaultUserList().size()>0){
            //Comment history of this business
            List<Map> listMap = getActivitiCommentService().getComentList((String)getVariables().get("workKey"),businessKey);
            //Default valid person: the first authorized one passes the task
            for(String userId:getDefaultUserList()){
                // Only the first authorized candidate passes the task; later ones are not checked.
                if(checkIsAuth(userId,listMap)){
                    autoPass(userId, businessKey);
                    break;
                }
            }
        }
    }

    /**
     * Check whether the user to be confirmed is an approver:
     * the applicant always is; otherwise the comment history is scanned
     * and a revoke, refuse or back entry ends it with false
     * @param user user to check
     * @param listMap operations recorded on earlier nodes
     */
    private boolean checkIsAuth(String user, List<Map> listMap){
        //The applicant is always authorized
        String startUser  =  (String)getActivitiVariables().get("applyUser");
        // applyUser must be set, or this throws NullPointerException.
        if(startUser.equals(user)){
            return true;
        }
        // Entries are read in list order: a revoke, refuse or back seen before this user's approve
        // gives false, even if an approve comes later.
        for(Map map:listMap){
            String userId = (String) map.get("userId");
            String actionType = (String)map.get("type");
            if("revoke".equals(actionType)||"refuse".equals(actionType)||"back".equals(actionType)){
                return false;
            }
            if(user.equals(userId)&&"approve".equals(actionType)){
                return true;
            }
        }
        return false;
    }


    /**
     * Automatically pass
     */
    private void autoPass(String userId, String businessKey) {
        Map<String,Object> vars =  getVariables();
        //Which user is currently being processed
        List<String> autoPassHandleUsers = new ArrayList<>();
        // With no assignee the whole default user list is recorded as handlers; otherwise only the
        // assignee.
        if(StringUtil.isEmpty(getAssignee())){
            autoPassHandleUsers = getDefaultUserList();
        }else{
            autoPassHandleUsers.add(getAssignee());
        }
        vars.put("autoPassHandleUsers",autoPassHandleUsers);
        // The comment is saved under the matched userId, which may differ from the assignee.
        getActivitiCommentService().saveComment(getTask(), businessKey, userId,
                ActivitiVariable.getTypeName("auto_approve"), "auto_approve");
        //Clear groups and users
        if(getDefaultUserList().size()>0){
            for(String user:getDefaultUserList()){
                getTask().deleteCandidateUser(user);
            }
        }
        if(getDefaultRoleList().size()>0){
            for(String group:getDefaultRoleList()){
                getTask().deleteCandidateGroup(group);
            }
        }
        // Indicates a jointly signed node
        if("TRUE".equals(CacheActiviti.isJointly(getTask().getProcessDefinitionId(), getTask().getTaskDefinitionKey()))){
            // Example: stored jointlyAgreeCount 1 and nrOfInstances 3 give agreeCount 2 and
            // passRate 2/3, about 0.67. A missing value counts as 0.
            Object storedAgreeCount = vars.get("jointlyAgreeCount");
            double agreeCount = (storedAgreeCount == null ? 0 : Double.parseDouble(String.valueOf(storedAgreeCount)))+1;
            long completedInstances = Long.parseLong(String.valueOf(vars.get("nrOfCompletedInstances")));
            long nrOfInstances = Long.parseLong(String.valueOf(vars.get("nrOfInstances")));
            // On the first instance the count restarts at 1 whatever was stored, and the reject
            // count and back flag are reset.
            if(completedInstances==0){
                agreeCount = 1;
                vars.put("jointlyRejectCount",0d);
                vars.put("jointlyBack","FALSE");
            }
            vars.put("jointlyAgreeCount",agreeCount);
            vars.put("passRate",agreeCount/nrOfInstances);
        }

        if(vars.get("jointlyUsers") != null){
            Object jointlyUsers = vars.get("jointlyUsers");
            // jointlyUsers becomes a List: an array is wrapped, a single String turns into a
            // one-item list, other types stay as they are.
            if(jointlyUsers instanceof String[]){
                jointlyUsers = Arrays.asList((String[])jointlyUsers);
                vars.put("jointlyUsers", jointlyUsers);
            }else if(jointlyUsers instanceof String){
                jointlyUsers = Arrays.asList(jointlyUsers);
                vars.put("jointlyUsers", jointlyUsers);
            }
        }
        vars.put("action", "auto_approve");
        // The task id key records the action's type name, next to action and the handling user.
        vars.put(getTask().getId(), ActivitiVariable.getTypeName("auto_approve"));
        vars.put(ActivitiVariable.HANDLE_USER, userId);
        // Completing with vars carries the updated counts, flags and handler into the rest of the
        // process.
        getTaskService().complete(getTask().getId(), vars);
    }

    public ActivitiCommentService getActivitiCommentService() {
        activitiCommentService = (ActivitiCommentService) SpringInit.getBean(ActivitiCommentService.class);
        return activitiCommentService;
    }

    /**
     * These callbacks do nothing; this listener acts only through execute.
     */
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

    @Override
    public void lastApprove(String businessKey) {
    }

}
