package cn.brarilin.system.util;

import cn.brarilin.system.common.BaseRuningTimeException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;
import java.util.Map;

/**
 * JSON through fastjson. Output is compact ({@code {"applyUser":"x"}}, the form task descriptions
 * are searched for), non-ASCII is written as is, dates as {@link DateUtil#DEFAULT_FORMAT}, and an
 * object met twice is written twice instead of as a {@code $ref}; a getter that fails (such as an
 * engine entity's lazy getter outside a command context) is left out. Text that is not JSON raises
 * {@code system.json.invalid}.
 */
public class JsonUtil {

    public static String getJsonString(Object value) {
        return JSON.toJSONStringWithDateFormat(value, DateUtil.DEFAULT_FORMAT,
                SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.IgnoreErrorGetter);
    }

    public static String getJsonStringByList(Object[] values) {
        return getJsonString(values);
    }

    /** The array's elements (objects become Maps); null for null or blank text. */
    public static List getListByJsonArray(String text) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        try {
            return JSON.parseArray(text);
        } catch (RuntimeException e) {
            throw invalid(text);
        }
    }

    /** A mutable map of the object; empty for null or blank text. */
    public static Map getMapByJsonString(String text) {
        if (StringUtil.isBlank(text)) {
            return new JSONObject();
        }
        try {
            return JSON.parseObject(text);
        } catch (RuntimeException e) {
            throw invalid(text);
        }
    }

    private static BaseRuningTimeException invalid(String text) {
        return new BaseRuningTimeException("system.json.invalid", new String[]{text});
    }

}
