package cn.brarilin.base.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-user settings of the platform.
 */
public class CacheBase {

    /**
     * The user's reminder preferences (e.g. {@code TODO -> {EMAIL -> Boolean}}). Nothing in this
     * program stores or sets any, so each user has none set: the map is empty and the caller's own
     * defaults apply.
     */
    public static Map getRemindConfigByUserId(String userId) {
        return new HashMap();
    }

}
