/*
 * Exposes two JSON endpoints under /workflow/config that read and store per-workflow configuration
 * values through WorkConfigValueService. getValues returns the map of stored values for one
 * workflow key. saveValues turns every submitted request parameter into a WorkConfigValue bean for
 * the workflow named by the workflow_key parameter and saves them all in one call. Both endpoints
 * catch any exception, set success to false on the result and still render it through
 * ResponseUtils.
 */
package cn.brarilin.workflow.common.controller.admin;

import cn.brarilin.workflow.activimpl.entity.WorkConfigValue;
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

@Controller
@RequestMapping("/workflow/config")
public class WorkConfigMetaController {

	private static final long serialVersionUID = 1L;

	@Autowired
	private WorkConfigValueService actConfigValueService;

	@ResponseBody
	@RequestMapping("/getValues")
	public void getValues(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam(value = "workflowKey", defaultValue = "", required = true) String workflowKey) {
		ResultForJson result = new ResultForJson();
		try {
			// 流程Key主键不为空时,获取所有的参数值
			if (StringUtils.isNotBlank(workflowKey)) {
				// Reached only for a non-blank key. A blank key leaves data unset without touching
				// success, so the response carries no values rather than an error.
				Map<String, Object> map = actConfigValueService.getConfigValueMap(workflowKey);
				result.data = map;
			}
		} catch (Exception e) {
			// The exception itself is dropped, so the caller only sees success set to false.
			result.success = false;
		}
		ResponseUtils.renderJson(response, result);
	}

	@RequestMapping("/saveValues")
	public void saveValues(HttpServletRequest request, HttpServletResponse response, 
			@RequestParam Map<String, Object> map) {
		ResultForJson result = new ResultForJson();
		try {
			// Without a non-blank workflow_key nothing is saved, and the response still reports no
			// failure.
			String workflowKey = (String) map.get("workflow_key");
			if (StringUtils.isNotBlank(workflowKey)) {
				// The loop stores every parameter, including workflow_key itself, as a config
				// item. For workflow_key=leave&days=3 it saves two beans under workflow key leave:
				// item workflow_key with value leave, and item days with value 3.
				Set<java.util.Map.Entry<String, Object>> entries = map.entrySet();
				if(entries!=null&&entries.size()>0){
					WorkConfigValue[] beans=new WorkConfigValue[entries.size()];
					int i=0;
					for (Map.Entry<String, Object> entry : entries) {
						System.out.println(entry.getKey() + ":" + entry.getValue());
						WorkConfigValue bean=new WorkConfigValue();
						bean.setCONFIG_ITEM_KEY(entry.getKey());
						// Spring fills a @RequestParam Map with the first value of each request
						// parameter as a String, which is what makes this cast hold.
						bean.setCONFIG_ITEM_VALUE((String)entry.getValue());
						bean.setWORKFLOW_KEY(workflowKey);
						// Every saved value is attached to the fixed execution context key main
						// and stamped with the current time.
						bean.setEXECUTION_CONTEXT_KEY("main");
						bean.setUPDATE_TIME(new Date());
						beans[i]=bean;
						i++;
					}
					actConfigValueService.saveBeans(beans);
				}
			}
		} catch (Exception e) {
			result.success = false;
			e.printStackTrace();
		}
		ResponseUtils.renderJson(response, result);
	}
	
}
