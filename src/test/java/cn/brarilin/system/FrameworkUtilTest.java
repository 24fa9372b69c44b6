/*
 * Checks the text round trips of DateUtil and JsonUtil. A full timestamp reads back unchanged, and
 * a date alone reads back at midnight. Null passes through both ways, and text that does not parse
 * raises BaseRuningTimeException. JSON is written without spaces and keeps non-ASCII characters as
 * they are.
 */
package cn.brarilin.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.JsonUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The text forms the queries and task descriptions rely on: dates as stored and JSON as searched.
 */
public class FrameworkUtilTest {

    @Test
    public void datesReadBackWhatIsWritten() {
        assertEquals("2024-02-29 13:05:09", DateUtil.dateToString(DateUtil.parasDate("2024-02-29 13:05:09")));
        assertEquals("2024-02-29 00:00:00", DateUtil.dateToString(DateUtil.parasDate("2024-02-29")));
        assertNull(DateUtil.parasDate(null));
        assertNull(DateUtil.dateToString(null));
    }

    @Test(expected = BaseRuningTimeException.class)
    public void aDateThatDoesNotParseIsABusinessError() {
        // February 30 does not exist, so the parse is expected to fail rather than roll over into
        // March.
        DateUtil.parasDate("2024-02-30");
    }

    @Test
    public void jsonIsCompactAndKeepsNonAscii() {
        Map<String, Object> description = new LinkedHashMap<String, Object>();
        description.put("applyUser", "x1");
        description.put("title", "请假");
        String json = JsonUtil.getJsonString(description);
        assertEquals("{\"applyUser\":\"x1\",\"title\":\"请假\"}", json);
        // A search on a key and the start of its value only matches if no space follows the colon.
        assertTrue(json.contains("\"applyUser\":\"x"));

        Map read = JsonUtil.getMapByJsonString(json);
        // The map that is read back must accept new entries.
        read.put("state", "done");
        assertEquals("请假", read.get("title"));
    }

    @Test(expected = BaseRuningTimeException.class)
    public void textThatIsNotJsonIsABusinessError() {
        // Truncated JSON is reported as a business error, not as a raw parser exception.
        JsonUtil.getMapByJsonString("{\"applyUser\":");
    }

}
