package cn.brarilin.system.common;

import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.web.PageInfo;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.system.web.SpringInit;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;

/**
 * Runs SQL the caller writes, with {@code ?} parameters, narrowed by {@link Expression}s.
 * Conditions follow the SQL's own WHERE, or a {@code WHERE 1=1} added when it has none, as
 * {@code AND condition}; raw fragments follow as written, in the order added; ORDER BY items come
 * last. Parameters bind in that order, the constructor's first. The statements run on
 * {@link WorkFlowJdbcDao}, so they join the current Spring transaction. Result rows map
 * upper-case column labels to text: numbers in plain notation, dates as
 * {@code yyyy-MM-dd HH:mm:ss}, CLOBs read out, nulls kept.
 */
public class SQLHelper {

    @SuppressWarnings("rawtypes")
    private static final RowMapper<Map> TEXT_ROW = (rs, rowNum) -> toTextRow(rs);

    private final String sql;
    private final List<Object> params;
    private final List<Expression> expressions = new ArrayList<Expression>();

    public SQLHelper(String sql) {
        this(sql, new Object[0]);
    }

    public SQLHelper(String sql, Object... params) {
        this.sql = sql;
        this.params = params == null ? new ArrayList<Object>() : Arrays.asList(params);
    }

    public void addCondition(Expression expression) {
        expressions.add(expression);
    }

    @SuppressWarnings("rawtypes")
    public List<Map> querySql() {
        return query(TEXT_ROW);
    }

    /**
     * The page that the {@link PageInfo} of the current {@link RequestContext} asks for, after
     * setting its total count; every row when the context has no PageInfo.
     */
    @SuppressWarnings("rawtypes")
    public List<Map> queryPageSql() {
        PageInfo pageInfo = RequestContext.getContext().getPageInfo();
        if (pageInfo == null) {
            return querySql();
        }
        List<Object> args = new ArrayList<Object>();
        String text = render(args, false);
        Long total = jdbc().queryForObject("SELECT COUNT(*) FROM (" + text + ") COUNT_", Long.class,
                args.toArray());
        pageInfo.setTotalCount(total);
        args.add((long) (Math.max(pageInfo.getCurrentPage(), 1) - 1) * pageInfo.getPageSize());
        args.add(pageInfo.getPageSize());
        return jdbc().query(render(new ArrayList<Object>(), true) + " OFFSET ? ROWS FETCH NEXT ? ROWS ONLY",
                TEXT_ROW, args.toArray());
    }

    /** Runs the statement (a DELETE, as the callers write it) and returns the rows it changed. */
    public int delete() {
        return execute();
    }

    int execute() {
        List<Object> args = new ArrayList<Object>();
        return jdbc().update(render(args), args.toArray());
    }

    <T> List<T> query(RowMapper<T> rowMapper) {
        List<Object> args = new ArrayList<Object>();
        return jdbc().query(render(args), rowMapper, args.toArray());
    }

    /** A column value as text: the form every result row carries. */
    static String toText(Object value) throws SQLException {
        if (value == null) {
            return null;
        }
        if (value instanceof Date) {
            return DateUtil.dateToString((Date) value);
        }
        if (value instanceof BigDecimal) {
            return ((BigDecimal) value).toPlainString();
        }
        if (value instanceof Clob) {
            Clob clob = (Clob) value;
            return clob.getSubString(1, (int) clob.length());
        }
        return value.toString();
    }

    private String render(List<Object> args) {
        return render(args, true);
    }

    private String render(List<Object> args, boolean ordered) {
        StringBuilder text = new StringBuilder(sql);
        args.addAll(params);
        boolean whereOpen = hasOwnWhere(sql);
        List<String> orders = new ArrayList<String>();
        for (Expression expression : expressions) {
            if (expression.kind() == Expression.Kind.ORDER) {
                if (!expression.sql().isEmpty()) {
                    orders.add(expression.sql());
                }
                continue;
            }
            if (!whereOpen) {
                text.append(" WHERE 1=1");
                whereOpen = true;
            }
            text.append(expression.kind() == Expression.Kind.CONDITION ? " AND " : " ").append(expression.sql());
            args.addAll(expression.params());
        }
        if (ordered && !orders.isEmpty()) {
            text.append(" ORDER BY ").append(String.join(", ", orders));
        }
        return text.toString();
    }

    /** Whether the statement has a WHERE of its own, outside parentheses and quoted text. */
    private static boolean hasOwnWhere(String sql) {
        int depth = 0;
        boolean quoted = false;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '\'') {
                quoted = !quoted;
            } else if (!quoted && c == '(') {
                depth++;
            } else if (!quoted && c == ')') {
                depth--;
            } else if (!quoted && depth == 0 && sql.regionMatches(true, i, "WHERE", 0, 5)
                    && !isWordChar(sql, i - 1) && !isWordChar(sql, i + 5)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isWordChar(String text, int index) {
        if (index < 0 || index >= text.length()) {
            return false;
        }
        char c = text.charAt(index);
        return Character.isLetterOrDigit(c) || c == '_';
    }

    @SuppressWarnings("rawtypes")
    private static Map toTextRow(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        Map<String, String> row = new LinkedHashMap<String, String>();
        for (int i = 1; i <= meta.getColumnCount(); i++) {
            row.put(meta.getColumnLabel(i).toUpperCase(Locale.ROOT), toText(rs.getObject(i)));
        }
        return row;
    }

    private static WorkFlowJdbcDao jdbc() {
        return SpringInit.getBean(WorkFlowJdbcDao.class);
    }

}
