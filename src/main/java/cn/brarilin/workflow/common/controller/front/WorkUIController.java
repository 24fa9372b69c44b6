/*
 * Serves the current user's to-do business-type list as JSON. It queries the list from
 * UserTaskService, then lets an optional data-fill service enrich the result. A response is
 * written even when either step fails.
 */
package cn.brarilin.workflow.common.controller.front;

import cn.brarilin.workflow.common.dependentservice.QueryMyToDoBusinessTypeListDataFillService;
import cn.brarilin.workflow.common.dependentservice.UserAndOrgDependentService;
import cn.brarilin.workflow.common.provider.DependentServiceProvider;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.UserTaskService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * <pre>工作流界面展示相关API</pre>
 */
@Controller
@RequestMapping({"/workflowui"})
public class WorkUIController {

    @Autowired
    private UserAndOrgDependentService userAndOrgDependentService;

    @Autowired
    private UserTaskService userTaskService;

    /**
     * <pre>查询待办任务的业务类型列表</pre>
     */
    @RequestMapping("/queryMyToDoWorkBusinessTypeList")
    public void queryMyToDoWorkBusinessTypeList(HttpServletRequest request, HttpServletResponse response) {
        // The user id is taken before the try block, so a failure to resolve it is not caught
        // here.
        String userId = userAndOrgDependentService.getCurrentUserId(request);
        ResultForJson result = new ResultForJson();
        try {
            List<Map<String, Object>> todoList = userTaskService.queryUserToDoWorkBusinessTypeList(userId);
            result.data = todoList;
        } catch (Exception e) {
            // On a query failure data stays unset and only the success flag tells the client.
            result.success = false;
            e.printStackTrace();
        }
        // The provider may supply no fill service, in which case the result is sent as queried.
        QueryMyToDoBusinessTypeListDataFillService dataFillService = DependentServiceProvider.getQueryMyToDoBusinessTypeListDataFillService();
        if (dataFillService != null) {
            try {
                // Runs even after a failed query, so the fill service receives a result whose
                // success may already be false.
                dataFillService.fillData(request, result);
            } catch (Exception e) {
                // 补充数据失败时忽略，仍返回已查询的结果
            }
        }
        // Reached on every path that gets past the user lookup, whatever the query or fill
        // outcome.
        ResponseUtils.renderJson(response, result);
    }

}
