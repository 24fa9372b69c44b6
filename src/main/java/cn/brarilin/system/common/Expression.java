package cn.brarilin.system.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One part of a query built by {@link SQLHelper} or {@link DBHelper}: a condition, joined to the
 * others with AND; a raw SQL fragment, appended as written (it carries its own AND, GROUP BY,
 * ...); or an ORDER BY item. A column may be any SQL expression. Values are bound as parameters.
 */
public final class Expression {

    enum Kind { CONDITION, RAW, ORDER }

    private final Kind kind;
    private final String sql;
    private final List<Object> params;
    private final boolean emptyValue;

    private Expression(Kind kind, String sql, boolean emptyValue, Object... params) {
        this.kind = kind;
        this.sql = sql;
        this.emptyValue = emptyValue;
        this.params = params == null ? Collections.emptyList() : Arrays.asList(params);
    }

    public static Expression eq(String column, Object value) {
        return compare(column, "=", value);
    }

    public static Expression ne(String column, Object value) {
        return compare(column, "<>", value);
    }

    public static Expression ge(String column, Object value) {
        return compare(column, ">=", value);
    }

    public static Expression gt(String column, Object value) {
        return compare(column, ">", value);
    }

    public static Expression le(String column, Object value) {
        return compare(column, "<=", value);
    }

    public static Expression lt(String column, Object value) {
        return compare(column, "<", value);
    }

    /** {@code column IN (?, ...)}; no values at all match no row. */
    public static Expression in(String column, Object[] values) {
        return list(column, "IN", "1=0", values);
    }

    /** {@code column NOT IN (?, ...)}; no values at all exclude no row. */
    public static Expression nin(String column, Object[] values) {
        return list(column, "NOT IN", "1=1", values);
    }

    public static Expression isNotNull(String column) {
        return new Expression(Kind.CONDITION, column.trim() + " IS NOT NULL", false);
    }

    /** {@code column LIKE ?} with the value as the pattern, wildcards as the caller wrote them. */
    public static Expression like(String column, String value) {
        return compare(column, "LIKE", value);
    }

    public static Expression like(String column, String value, MatchMode matchMode) {
        String pattern = value == null ? null : matchMode.toPattern(value);
        return new Expression(Kind.CONDITION, column.trim() + " LIKE ?", isEmpty(value), pattern);
    }

    /** Compares two columns: {@code column = otherColumn}. */
    public static Expression eqProperty(String column, String otherColumn) {
        return new Expression(Kind.CONDITION, column.trim() + " = " + otherColumn.trim(), false);
    }

    /** An ORDER BY item such as {@code "ART.CREATE_TIME_ DESC"}; items follow everything else. */
    public static Expression order(String orderBy) {
        return new Expression(Kind.ORDER, orderBy.trim(), false);
    }

    public static Expression sql(String sql) {
        return new Expression(Kind.RAW, sql, false);
    }

    public static Expression sql(String sql, Object... params) {
        return new Expression(Kind.RAW, sql, false, params);
    }

    /** {@code (left OR right)}. */
    public static Expression or(Expression left, Expression right) {
        return join(left, "OR", right);
    }

    /** {@code (left AND right)}. */
    public static Expression and(Expression left, Expression right) {
        return join(left, "AND", right);
    }

    Kind kind() {
        return kind;
    }

    String sql() {
        return sql;
    }

    List<Object> params() {
        return params;
    }

    /** Whether the value this condition tests is null or empty (an empty text or array). */
    boolean hasEmptyValue() {
        return emptyValue;
    }

    private static Expression compare(String column, String operator, Object value) {
        return new Expression(Kind.CONDITION, column.trim() + " " + operator + " ?", isEmpty(value), value);
    }

    private static Expression list(String column, String operator, String whenEmpty, Object[] values) {
        if (values == null || values.length == 0) {
            return new Expression(Kind.CONDITION, whenEmpty, true);
        }
        String marks = String.join(", ", Collections.nCopies(values.length, "?"));
        return new Expression(Kind.CONDITION, column.trim() + " " + operator + " (" + marks + ")", false, values);
    }

    private static Expression join(Expression left, String operator, Expression right) {
        List<Object> params = new ArrayList<Object>(left.params);
        params.addAll(right.params);
        String sql = "(" + left.sql.trim() + " " + operator + " " + right.sql.trim() + ")";
        return new Expression(Kind.CONDITION, sql, false, params.toArray());
    }

    private static boolean isEmpty(Object value) {
        return value == null || "".equals(value);
    }

}
