package cn.brarilin.activiti.scheduled;

import cn.brarilin.activiti.service.ActivitiService;
import cn.brarilin.system.scheduler.BaseScheduler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程超时提醒
 */
@Component
public class ActivitiTodoOutTimeNoticeScheduler extends BaseScheduler {

    @Autowired
    private ActivitiService activitiService;

    /**
     * Holds no logic of its own; each scheduled run just delegates the overdue-task notice to
     * ActivitiService.
     */
    @Override
    protected void schedule() {
        activitiService.sendActOutTimeNotice();
    }
}
