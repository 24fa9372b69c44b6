/*
 * Maps approval outcomes onto the news demo service: each hook forwards the business key to the
 * matching service method, fetching the service from the Spring context on each call.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.activiti.entity.NewsDemo;
import cn.brarilin.activiti.service.NewsDemoService;
import cn.brarilin.system.util.BeanUtil;
import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.web.SpringInit;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class NewApprDemoGlobalListener extends BaseActivitiTaskEventListener {

    public NewsDemoService getNewsDemoService() {
        NewsDemoService newsService = SpringInit.getBean(NewsDemoService.class);
        return newsService;
    }

    @Override
    public void lastApprove(String businessKey) {
        getNewsDemoService().approveNewsAppr(businessKey);
    }

    @Override
    public void approve(String businessKey) {
        // 当前的变量
        Map map = getVariables();
        String appendixIdStr = (String) map.get("imgFileIdStr");
        // The process variables are copied onto a fresh entity. A non-empty ID means an edit saved
        // together with the imgFileIdStr attachments; otherwise the call is the same approval as
        // lastApprove.
        NewsDemo news = new NewsDemo();
        BeanUtil.copyProperties(news, map);
        if (DataUtil.isNotEmpty(news.getID())) {
            // 修改
            getNewsDemoService().editNews(news, appendixIdStr);
        } else {
            // 审批
            getNewsDemoService().approveNewsAppr(businessKey);
        }
    }

    @Override
    public void back(String businessKey) {
        getNewsDemoService().backNewsAppr(businessKey);
    }

    @Override
    public void revoke(String businessKey) {
        getNewsDemoService().revokeNewsAppr(businessKey);
    }

    @Override
    public void refuse(String businessKey) {
        getNewsDemoService().refuseNewsAppr(businessKey);
    }

}
