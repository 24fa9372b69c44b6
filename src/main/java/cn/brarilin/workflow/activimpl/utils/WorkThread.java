/*
 * A WorkThread instance is registered with RequestContext when the class loads. Its create hook,
 * which runs when a thread context is created, calls WorkUtils.checkDataType, and deploy does
 * nothing.
 */
package cn.brarilin.workflow.activimpl.utils;

import cn.brarilin.system.common.ThreadContext;
import cn.brarilin.system.web.RequestContext;

import org.springframework.stereotype.Component;

/**
 * 线程上下文创建时检查业务数据类型
 */
@Component
public class WorkThread implements ThreadContext {


    static {
        RequestContext.regiester(new WorkThread());
    }

    @Override
    public void create() {
        WorkUtils.checkDataType();
    }

    @Override
    public void deploy() {

    }

}
