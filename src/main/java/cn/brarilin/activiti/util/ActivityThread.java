/*
 * Registers an instance with RequestContext when the class loads; its create hook runs
 * ActivitiUtils.checkDataType at thread start, and deploy does nothing.
 */
package cn.brarilin.activiti.util;

import cn.brarilin.system.common.ThreadContext;
import cn.brarilin.system.web.RequestContext;

import org.springframework.stereotype.Component;

/**
 * 注册到请求上下文的流程线程处理
 */
@Component
public class ActivityThread implements ThreadContext {

	static {
		RequestContext.regiester(new ActivityThread());
	}

	/**
	 * 功能描述: 线程开始时检查流程数据类型
	 */
	public void create() {
		ActivitiUtils.checkDataType();
	}

	/**
	 * 功能描述: 线程结束时无需处理
	 */
	public void deploy() {
	}

}
