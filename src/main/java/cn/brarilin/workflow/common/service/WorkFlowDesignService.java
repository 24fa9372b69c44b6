/*
 * Declares one operation that builds a flow from a process parameter, an apply-flow parameter, and
 * lists of user-task and event-listener parameters.
 */
package cn.brarilin.workflow.common.service;

import cn.brarilin.workflow.activimpl.param.ApplyFlowParam;
import cn.brarilin.workflow.activimpl.param.EventListenerParam;
import cn.brarilin.workflow.activimpl.param.ProcessParam;
import cn.brarilin.workflow.activimpl.param.UserTaskParam;

import java.util.List;

public interface WorkFlowDesignService {

	void createFlow(ProcessParam processParam, ApplyFlowParam applyFlowParam, List<UserTaskParam> userTaskParamList,
			List<EventListenerParam> listenerParamList);
}
