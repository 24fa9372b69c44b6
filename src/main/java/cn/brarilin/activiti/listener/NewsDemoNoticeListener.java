/*
 * Defines a notice listener whose execute does nothing; its only behaviour is a getter that
 * fetches SystemNoticeService from the Spring context and stores it in the field on each call.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activitiNotice.service.SystemNoticeService;
import cn.brarilin.system.web.SpringInit;

public class NewsDemoNoticeListener extends BaseActivitiTaskListener {

    private SystemNoticeService systemNoticeService;

    public NewsDemoNoticeListener() {
    }

    @Override
    public void execute(String action, String businessKey) {
    }

    public SystemNoticeService getSystemNoticeService() {
        systemNoticeService = SpringInit.getBean(SystemNoticeService.class);
        return systemNoticeService;
    }
}
