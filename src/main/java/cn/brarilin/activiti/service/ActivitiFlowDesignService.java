/*
 * Contract for building and deploying a process from a process description, an apply step, an
 * ordered list of approval tasks and event listeners.
 */
package cn.brarilin.activiti.service;

import cn.brarilin.workflow.activimpl.param.ApplyFlowParam;
import cn.brarilin.activiti.param.EventListenerParam;
import cn.brarilin.workflow.activimpl.param.ProcessParam;
import cn.brarilin.workflow.activimpl.param.UserTaskParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public interface ActivitiFlowDesignService {
	void createFlow(ProcessParam processParam, ApplyFlowParam apply, List<UserTaskParam> userTask,
			List<EventListenerParam> eventListeners);
}
