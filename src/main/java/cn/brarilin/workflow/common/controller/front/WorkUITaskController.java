/*
 * Registers /workflowui/task as a controller whose two methods map no request and return null.
 */
package cn.brarilin.workflow.common.controller.front;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
@RequestMapping(value = "/workflowui/task")
public class WorkUITaskController {
	public Object getModel() {
		return null;
	}

	public String queryMyJoinTask() {
		return null;
	}

}
