package cn.brarilin.system.service;

import cn.brarilin.system.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Runs a query and returns its rows the way the framework hands rows on: upper-case keys, String
 * values, dates as {@link DateUtil#DEFAULT_FORMAT}, nulls kept.
 */
final class StringRows {

    private StringRows() {
    }

    static List<Map> query(JdbcTemplate jdbc, String sql, Object... args) {
        List<Map> rows = new ArrayList<Map>();
        for (Map<String, Object> row : jdbc.queryForList(sql, args)) {
            Map<String, String> text = new LinkedHashMap<String, String>();
            for (Map.Entry<String, Object> column : row.entrySet()) {
                Object value = column.getValue();
                text.put(column.getKey().toUpperCase(), value == null ? null
                        : value instanceof Date ? DateUtil.dateToString((Date) value) : String.valueOf(value));
            }
            rows.add(text);
        }
        return rows;
    }

}
