/*
 * Sets the current task's assignee to whoever handled the action. Most action handlers read the
 * user id of the current HTTP request through the user-and-organisation service, so they need an
 * active request context. autoApprove has no request user behind it and takes the handler from the
 * HANDLE_USER process variable instead, and dealLastApprove leaves the assignee unchanged.
 */
package cn.brarilin.workflow.activimpl.listener;

import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.activimpl.listener.base.BaseProcessOperationModeEventListener;
import cn.brarilin.workflow.activimpl.utils.WorkVariable;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.util.SpringContextListenerForWorkflowUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SetUserHandleTaskGlobalListener extends BaseProcessOperationModeEventListener {

    /**
     * Refreshed from the Spring context on every call to its getter.
     */
    private UserAndOrgDependentService userAndOrgDependentService;

    /**
     * The replacement approver from the current request becomes the assignee, so the task records
     * who acted rather than who it was assigned to; the handlers below follow the same pattern.
     */
    @Override
    public void dealInsteadApprove(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    @Override
    public void dealRebackApprove(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    @Override
    public void dealApprove(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    @Override
    public void dealBack(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    @Override
    public void dealRevoke(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    @Override
    public void dealRefuse(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    /**
     * Leaves the assignee as it already is for the final approval.
     */
    @Override
    public void dealLastApprove(String businessKey) {

    }

    /**
     * Reads the handler from getVariables rather than from a request; if HANDLE_USER is absent the
     * assignee is set to null.
     */
    @Override
    public void autoApprove(String businessKey) {
        Map variables = this.getVariables();
        String handle = (String) variables.get(WorkVariable.HANDLE_USER);
        this.getTask().setAssignee(handle);
    }

    /**
     * Stepping back up the flow is also recorded against the requesting user.
     */
    @Override
    public void backUpFlow(String businessKey) {
        HttpServletRequest request = RequestContext.getContext().getRequest();
        this.getTask().setAssignee(this.getUserAndOrgDependentService().getCurrentUserId(request));
    }

    /**
     * Looks the bean up in the Spring context on each call and stores it in the field before
     * returning it.
     */
    public UserAndOrgDependentService getUserAndOrgDependentService() {
        userAndOrgDependentService = SpringContextListenerForWorkflowUtil.getBean(UserAndOrgDependentService.class);
        return userAndOrgDependentService;
    }
}
