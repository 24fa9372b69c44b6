package cn.brarilin.notification.service;

import java.util.Map;

/**
 * Sends mail, SMS and to-do or reminder notices to users.
 */
public interface NotificationService {

    /** Sends a message over a channel ("EMAIL", "SMS") from a template filled with the parameters. */
    void send(String channel, String from, String templateCode, String to, Map params);

    /** As {@link #send(String, String, String, String, Map)}; {@code flag} is passed on as given. */
    void send(String channel, String from, String templateCode, String to, Map params, boolean flag);

    void sendRemindNoticeMessage(String toUserId, String message, String url);

    /** As {@link #sendRemindNoticeMessage}, within the caller's transaction. */
    void sendRemindNoticeMessageWithTransaction(String toUserId, String message, String url);

    void sendTodoMessage(String toUserId, String fromUserId, String type, String content, String url, String typeName);

    /** Marks the user's to-do of that type and url as handled by {@code handleUserId}. */
    void sendHandleTodoMessage(String toUserId, String handleUserId, String type, String url);

}
