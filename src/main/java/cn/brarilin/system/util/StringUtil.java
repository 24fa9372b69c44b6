/*
 * Thin wrappers over commons-lang3 StringUtils: null counts as empty and as blank, and two nulls
 * compare equal.
 */
package cn.brarilin.system.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe string tests, as commons-lang3 {@link StringUtils} defines them.
 */
public class StringUtil {

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /**
     * Blank also covers whitespace-only text such as three spaces; isEmpty is true only for null
     * or length zero.
     */
    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean isNotBlank(String text) {
        return StringUtils.isNotBlank(text);
    }

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return StringUtils.equalsIgnoreCase(a, b);
    }

}
