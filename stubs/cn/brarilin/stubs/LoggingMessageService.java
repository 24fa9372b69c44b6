// Stand-in for the platform's instant-message server (to-dos): logs each message instead of sending it.
package cn.brarilin.stubs;

import cn.brarilin.im.service.MessageService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link MessageService} that writes every to-do it is asked to send or mark as handled to the log.
 */
public class LoggingMessageService implements MessageService {

    private static final Logger LOG = LoggerFactory.getLogger(LoggingMessageService.class);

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
