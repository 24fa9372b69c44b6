package cn.brarilin.system.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * An in-memory cache of this JVM: values by namespace and key. A miss is null; a null namespace
 * or key is never stored.
 */
public class DataCacheUtil {

    private static final Map<String, Map<String, Object>> CACHE = new ConcurrentHashMap<String, Map<String, Object>>();

    public static Object getData(String namespace, String key) {
        Map<String, Object> values = namespace == null ? null : CACHE.get(namespace);
        return values == null || key == null ? null : values.get(key);
    }

    /** Stores the value; storing null removes the key. */
    public static void putData(String namespace, String key, Object value) {
        if (value == null) {
            removeData(namespace, key);
        } else if (namespace != null && key != null) {
            CACHE.computeIfAbsent(namespace, n -> new ConcurrentHashMap<String, Object>()).put(key, value);
        }
    }

    public static void removeData(String namespace, String key) {
        Map<String, Object> values = namespace == null ? null : CACHE.get(namespace);
        if (values != null && key != null) {
            values.remove(key);
        }
    }

}
