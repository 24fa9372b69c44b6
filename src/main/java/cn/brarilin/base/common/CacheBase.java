package cn.brarilin.base.common;

import java.util.Map;

/**
 * Per-user settings of the platform.
 */
public class CacheBase {

    /**
     * The user's reminder preferences (e.g. {@code TODO -> {EMAIL -> Boolean}}). No preferences
     * are stored in this program, so this is always null.
     */
    public static Map getRemindConfigByUserId(String userId) {
        return null;
    }

}
