/*
 * Turns each request under /workflowui/operation into one workflow action on a work item, acting
 * as the user resolved from the request. Every handler copies all submitted parameters into a
 * fresh variables map and calls the matching WorkActionService run method with workKey,
 * businessKey, those variables and the current user id. It then writes a ResultForJson straight to
 * the response. The entrust, turn-other and free-back handlers also pull one extra parameter out
 * of the same map. The only state shared across requests is the two injected services.
 */
package cn.brarilin.workflow.common.controller.front;

import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkActionService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping({"/workflowui/operation"})
public class WorkController {

    // Does the actual workflow work: each handler calls exactly one of its run methods and nothing
    // else from it.
    @Autowired
    private WorkActionService workActionService;

    // Used only to resolve the acting user's id from the incoming request.
    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    /**
     * <pre>通过</pre>
     * 请求参数全部作为流程变量传给服务层，以当前用户身份执行。
     */
    @RequestMapping("/approve")
    public void approve(HttpServletRequest request, HttpServletResponse response,
                        @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                        @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                        @RequestParam Map<String, Object> map) {
        // A Map parameter with no name binds every request parameter, so the copy also holds
        // workKey and businessKey, and any other form field becomes a process variable; the
        // service gets this new HashMap rather than the map Spring bound.
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // The acting user comes from the request through the dependent service, not from a
        // submitted parameter; any exception from the service leaves the method before a response
        // is written.
        workActionService.runApprove(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
        // Built without arguments, so unlike every other action the approve response carries no
        // variables back.
        ResultForJson result = new ResultForJson();

        ResponseUtils.renderJson(response, result);
    }

    /**
     * <pre>通过并结束</pre>
     */
    @RequestMapping("/approveAndEnd")
    public String approveAndEnd(HttpServletRequest request, HttpServletResponse response,
                                @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                                @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                                @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        workActionService.runApproveAndEnd(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
        // The same map instance passed to the service is echoed, so any entries the service adds
        // to it appear in the JSON; with none added, the client gets back exactly what it sent.
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        // The JSON is already written through the response, so null is returned and no view name
        // is resolved.
        return null;
    }

    /**
     * <pre>回退</pre>
     */
    @RequestMapping("/back")
    public String back(HttpServletRequest request, HttpServletResponse response,
                       @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                       @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                       @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // Same flow as approveAndEnd; only the service action differs.
        workActionService.runBack(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * <pre>回退流程</pre>
     */
    @RequestMapping("/backUpFlow")
    public String backUpFlow(HttpServletRequest request, HttpServletResponse response,
                             @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                             @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                             @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // Same flow as back, delegating to the back-up-flow action instead.
        workActionService.runBackUpFlow(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * <pre>自由退回</pre>
     * 退回目标节点由请求参数 freeReturnActivityId 指定。
     */
    @RequestMapping("/freeBackFlow")
    public String freeBackFlow(HttpServletRequest request, HttpServletResponse response,
                               @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                               @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                               @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // Read from the raw parameter map and passed separately from variables; if the parameter
        // is absent, null goes to the service as the return target.
        String freeReturnActivityId = (String) map.get("freeReturnActivityId");
        variables.putAll(map);
        workActionService.runFreeBackFlow(workKey, businessKey, freeReturnActivityId, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * <pre>收回</pre>
     */
    @RequestMapping("/revoke")
    public String revoke(HttpServletRequest request, HttpServletResponse response,
                         @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                         @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                         @RequestParam Map<String, Object> map) throws Exception {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // This handler declares throws Exception, so a checked failure from the service propagates
        // to the framework and no JSON body is written here.
        workActionService.runRevoke(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * <pre>拒绝</pre>
     */
    @RequestMapping("/refuse")
    public String refuse(HttpServletRequest request, HttpServletResponse response,
                         @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                         @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                         @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // Same copy, act, echo sequence as the other actions; no extra parameter is read.
        workActionService.runRefuse(workKey, businessKey, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }


    /**
     * <pre>委托</pre>
     * 受托用户由请求参数 userId 指定。
     */
    @RequestMapping("/entrust")
    public String entrust(HttpServletRequest request, HttpServletResponse response,
                          @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                          @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                          @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // This userId is the user being entrusted, distinct from the acting user id passed last;
        // it is null when the parameter is missing, while an empty value arrives as an empty
        // string.
        String userId = (String) map.get("userId");
        workActionService.runEntrust(workKey, businessKey, userId, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

    /**
     * <pre>转派</pre>
     * 转派目标用户由请求参数 userId 指定。
     */
    @RequestMapping("/turnOther")
    public String turnOther(HttpServletRequest request, HttpServletResponse response,
                            @RequestParam(value = "workKey", defaultValue = "", required = true) String workKey,
                            @RequestParam(value = "businessKey", defaultValue = "", required = true) String businessKey,
                            @RequestParam Map<String, Object> map) {
        Map variables = new HashMap<String, Object>();
        variables.putAll(map);
        // As in entrust, the target user is a request parameter and the acting user comes from the
        // request, so the two ids can differ.
        String userId = (String) map.get("userId");
        workActionService.runTurnOther(workKey, businessKey, userId, variables, userAndOrgDependentService.getCurrentUserId(request));
        ResultForJson result = new ResultForJson(variables);
        ResponseUtils.renderJson(response, result);
        return null;
    }

}
