// Stand-in for the platform's notification server (mail, SMS, to-do and reminder notices) and its instant-message server (to-dos): logs each message instead of sending it.
package cn.brarilin.stubs;

import cn.brarilin.im.service.MessageService;
import cn.brarilin.notification.service.NotificationService;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link NotificationService} that writes every message it is asked to send to the log:
 * channel, sender, template, receiver and parameters. Its to-do members are those of
 * {@link MessageService} as well, so the one bean stands in for both servers.
 */
public class LoggingNotificationService implements NotificationService, MessageService {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingNotificationService.class);

    @Override
    public void send(String channel, String from, String templateCode, String to, Map params) {
        LOG.info("{} from {} template {} to {}: {}", channel, from, templateCode, to, params);
    }

    @Override
    public void send(String channel, String from, String templateCode, String to, Map params, boolean flag) {
        LOG.info("{} from {} template {} to {} ({}): {}", channel, from, templateCode, to, flag, params);
    }

    @Override
    public void sendRemindNoticeMessage(String toUserId, String message, String url) {
        LOG.info("REMIND to {}: {} {}", toUserId, message, url);
    }

    @Override
    public void sendRemindNoticeMessageWithTransaction(String toUserId, String message, String url) {
        sendRemindNoticeMessage(toUserId, message, url);
    }

    @Override
    public void sendTodoMessage(String toUserId, String fromUserId, String type, String content, String url,
            String typeName) {
        LOG.info("TODO from {} to {} type {} ({}): {} {}", fromUserId, toUserId, type, typeName, content, url);
    }

    @Override
    public void sendHandleTodoMessage(String toUserId, String handleUserId, String type, String url) {
        LOG.info("TODO HANDLED for {} by {} type {}: {}", toUserId, handleUserId, type, url);
    }

}
