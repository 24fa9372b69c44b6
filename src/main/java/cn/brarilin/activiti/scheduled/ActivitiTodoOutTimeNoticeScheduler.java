package cn.brarilin.activiti.scheduled;

import cn.brarilin.system.scheduler.BaseScheduler;
import cn.brarilin.workflow.common.service.WorkService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程超时提醒
 */
@Component
public class ActivitiTodoOutTimeNoticeScheduler extends BaseScheduler {

    @Autowired
    private WorkService workService;

    /**
     * Holds no logic of its own; each scheduled run just delegates the overdue-task notice to
     * WorkService.
     */
    @Override
    protected void schedule() {
        workService.sendActOutTimeNotice();
    }
}
