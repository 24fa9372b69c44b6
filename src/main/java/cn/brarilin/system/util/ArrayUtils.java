package cn.brarilin.system.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Small conversions between query rows, maps and arrays.
 */
public class ArrayUtils {

    /** The value under {@code key} of each row (a Map), as text; null where a row has none. */
    public static String[] toArray(List rows, String key) {
        String[] values = new String[rows.size()];
        for (int i = 0; i < values.length; i++) {
            Object value = ((Map) rows.get(i)).get(key);
            values[i] = value == null ? null : String.valueOf(value);
        }
        return values;
    }

    /** The keys of a map as a new list; empty for null. */
    public static List getKeyByMap(Map map) {
        return map == null ? new ArrayList() : new ArrayList(map.keySet());
    }

}
