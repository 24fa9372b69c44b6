package cn.brarilin.system.common;

import java.util.Arrays;

/**
 * A business error: a message key (such as {@code activiti.action.taskNotFound}) and the values
 * that go into the message. The message is the key, followed by the values if there are any.
 */
public class BaseRuningTimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final String messageKey;

    public BaseRuningTimeException(String messageKey) {
        this(messageKey, null);
    }

    public BaseRuningTimeException(String messageKey, String[] args) {
        super(args == null || args.length == 0 ? messageKey : messageKey + " " + Arrays.toString(args));
        this.messageKey = messageKey;
    }

    public String getMessageKey() {
        return messageKey;
    }

}
