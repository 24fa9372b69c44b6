package cn.brarilin.im.service;

/**
 * Instant messages of the platform: the to-dos of a user.
 */
public interface MessageService {

    /** A to-do for {@code toUserId} from {@code fromUserId}; {@code type} is the work key. */
    void sendTodoMessage(String toUserId, String fromUserId, String type, String content, String url, String typeName);

    /** Marks the user's to-do of that type and url as handled by {@code handleUserId}. */
    void sendHandleTodoMessage(String toUserId, String handleUserId, String type, String url);

}
