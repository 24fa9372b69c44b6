/*
 * Reads and saves per-workflow configuration items through WorkConfigValueService and writes each
 * result as JSON with ResponseUtils. getValues returns the stored item map for one workflow key.
 * saveValues turns every request parameter into a WorkConfigValue row under the posted
 * workflow_key and saves them all in one call. It then reloads the stored map to rebuild the
 * quick-menu parameter kept in DataCacheUtil. Errors are reported by setting success to false in
 * the ResultForJson, and a response is written either way.
 */
package cn.brarilin.workflow.common.jsoncontroller.admin;

import cn.brarilin.system.common.DataCacheUtil;
import cn.brarilin.workflow.activimpl.entity.WorkConfigValue;
import cn.brarilin.workflow.activimpl.param.WorkFlowQuickMenuParam;
import cn.brarilin.workflow.activimpl.utils.WorkFlowConfigListener;
import cn.brarilin.workflow.common.render.ResultForJson;
import cn.brarilin.workflow.common.service.WorkConfigValueService;
import cn.brarilin.workflow.common.util.ResponseUtils;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * <b>Project name: workflow-cn-parent</b><br>
 * <b>Class name: WorkConfigMetaControllerJson</b><br>
 * <b>Description of Class:</b>
 * <p>
 * 描述了对工作流配置元数据的增删改
 * </p>
 *
 */
@Controller
@RequestMapping("/workflow/config")
public class WorkConfigMetaControllerJson {
    /**
     * Used for both reading and saving; saveValues calls it twice, once to save and once to
     * reload, so the cached quick-menu parameter is built from what was stored.
     */
    @Autowired
    private WorkConfigValueService actConfigValueService;

    /**
     * <b>name of method:getValues</b><br>
     * <b>Description of method:</b>
     * <p>
     * 返回某个流程ID的配置数据数据；
     * </p>
     * 
     * @param request
     * @param response
     * @param workflowKey
     */
    @ResponseBody
    @RequestMapping("/getValues")
    public void getValues(HttpServletRequest request, HttpServletResponse response,
                    @RequestParam(value = "workflowKey", defaultValue = "", required = true) String workflowKey) {
        // 初始化返回对象
        ResultForJson result = new ResultForJson();
        try {
            // A blank key skips the lookup, so data keeps its default value and success is left
            // unchanged; the response is still rendered.
            if (StringUtils.isNotBlank(workflowKey)) {
                // 查询工作流对应的配置项
                Map<String, Object> map = actConfigValueService.getConfigValueMap(workflowKey);
                result.data = map;
            }
        } catch (Exception e) {
            // Any exception from the lookup only flips success; the client still gets a JSON body.
            result.success = false;
        }
        ResponseUtils.renderJson(response, result);
    }

    /**
     * <b>name of method：saveValues</b><br>
     * <b>Description of method:</b>
     * <p>
     * 保存工作流配置数据；
     * </p>
     * 
     * @param request
     * @param response
     * @param map
     */
    @RequestMapping("/saveValues")
    public void saveValues(
                    HttpServletRequest request,
                    HttpServletResponse response,
                    @RequestParam Map<String, Object> map) {
        // 初始化返回对象
        ResultForJson result = new ResultForJson();
        try {
            // The key is read from the same map that the loop below walks, so workflow_key is also
            // saved as a configuration item of its own.
            String workflowKey = (String) map.get("workflow_key");// 工作流标识
            if (StringUtils.isNotBlank(workflowKey)) {
                Set<Map.Entry<String, Object>> entries = map.entrySet();
                if (null != entries && entries.size() > 0) {
                    // The array is sized to the entry count and filled by index i in iteration
                    // order; each entry yields exactly one bean, so no slot is left null.
                    WorkConfigValue[] beans = new WorkConfigValue[entries.size()];
                    int i = 0;
                    for (Map.Entry<String, Object> entry : entries) {
                        System.out.println(entry.getKey() + ":" + entry.getValue());
                        WorkConfigValue bean = new WorkConfigValue();
                        bean.setCONFIG_ITEM_KEY(entry.getKey());
                        // The cast works because each request parameter in a @RequestParam map is
                        // bound as its first String value.
                        bean.setCONFIG_ITEM_VALUE((String) entry.getValue());
                        bean.setWORKFLOW_KEY(workflowKey);
                        // Every row gets the fixed execution context "main" and the current time.
                        bean.setEXECUTION_CONTEXT_KEY("main");
                        bean.setUPDATE_TIME(new Date());
                        beans[i] = bean;
                        i++;
                    }
                    // 保存工作流配置数据
                    actConfigValueService.saveBeans(beans);
                }
                // 刷新缓存
                Map<String, Object> workMap = actConfigValueService.getConfigValueMap(workflowKey);
                WorkFlowQuickMenuParam quickMent = WorkFlowConfigListener.getFlowQuickMenuParam(workMap);
                // The entry is keyed by the prefix plus the workflow key, so each workflow has its
                // own cached quick-menu value.
                DataCacheUtil.putData("SYS_WORKFLOW_QUICKMENU_", workflowKey, quickMent);
            }
        } catch (Exception e) {
            // A failure in the cache refresh also lands here, even if saveBeans has already stored
            // the rows.
            result.success = false;
            e.printStackTrace();
        }
        ResponseUtils.renderJson(response, result);
    }

}
