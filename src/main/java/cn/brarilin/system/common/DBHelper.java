/*
 * Builds and runs single-table SQL for an entity class by reflection. The table name comes from
 * the class's @Table annotation, and the columns are its non-static, fully upper-case fields,
 * searched up through its superclasses. An instance collects conditions, a select list and SET
 * values, then passes the assembled statement to SQLHelper, which binds the parameters and runs
 * it. The entity-array save and update instead use each entity's own class and fields, and ignore
 * the collected conditions. Queries return either text maps or entities filled by matching column
 * labels to fields.
 */
package cn.brarilin.system.common;

import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.workflow.common.util.CommonUuidGenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.persistence.Table;

/**
 * Reads and writes the table of an entity class: the table its {@code @Table} names, whose
 * columns are the class's upper-case fields, the inherited ID and UPDATE_TIME included.
 * Conditions, result rows and paging work as in {@link SQLHelper}.
 */
public class DBHelper {

    /**
     * The class whose table and columns the select, delete and update() methods use; save and
     * update(entities) use each entity's runtime class instead.
     */
    private final Class<? extends BaseEntity> entityClass;
    /**
     * Applied in insertion order to every select, to delete and to update(); the entity-array save
     * and update never read them.
     */
    private final List<Expression> expressions = new ArrayList<Expression>();
    /**
     * Linked, so the SET list and its bound values follow the order of the setDataValue calls; a
     * repeated column keeps its first position but takes its last value.
     */
    private final Map<String, Object> dataValues = new LinkedHashMap<String, Object>();
    private String queryColumns = "*";
    /**
     * Off by default, so a null condition still renders: eq("A", null) gives A = ? bound to null,
     * which matches no row.
     */
    private boolean autoFilterNullValue;

    private DBHelper(Class<? extends BaseEntity> entityClass) {
        this.entityClass = entityClass;
    }

    public static DBHelper getInstances(Class<? extends BaseEntity> entityClass) {
        return new DBHelper(entityClass);
    }

    public void addCondition(Expression expression) {
        expressions.add(expression);
    }

    /** The columns the queries select, comma separated; all of them by default. */
    public void setQueryColumn(String columns) {
        // Inserted into the SELECT list verbatim, so it must be valid SQL for the table; a null
        // argument throws on trim.
        queryColumns = columns.trim();
    }

    /** A column that {@link #update()} sets to this value. */
    public void setDataValue(String column, Object value) {
        // The column name is trimmed but otherwise put into the SQL as written.
        dataValues.put(column.trim(), value);
    }

    /** When on, conditions testing a null or empty value (text or array) are left out. */
    public void setAutoFilterNullValue(boolean autoFilterNullValue) {
        this.autoFilterNullValue = autoFilterNullValue;
    }

    @SuppressWarnings("rawtypes")
    public List<Map> querySql() {
        return select().querySql();
    }

    @SuppressWarnings("rawtypes")
    public List<Map> queryPageSql() {
        return select().queryPageSql();
    }

    /** The matching rows as entities of the helper's class. */
    public <T extends BaseEntity> List<T> queryObj() {
        // Maps each row with toEntity, so values keep their field types instead of all becoming
        // text as with querySql; only String fields get text.
        return select().query((rs, rowNum) -> this.<T>toEntity(rs));
    }

    public int delete() {
        // With no conditions, or with all of them filtered out, the DELETE has no WHERE and
        // removes every row of the table.
        return withConditions("DELETE FROM " + tableName(entityClass)).execute();
    }

    /** Sets the columns given by {@link #setDataValue} on the matching rows. */
    public int update() {
        // Needs at least one setDataValue call first; otherwise the SET clause comes out empty.
        List<String> assignments = new ArrayList<String>();
        for (String column : dataValues.keySet()) {
            assignments.add(column + " = ?");
        }
        String sql = "UPDATE " + tableName(entityClass) + " SET " + String.join(", ", assignments);
        // The SET values are passed as constructor parameters, so they bind before any condition
        // values, matching their place in the SQL text.
        return withConditions(sql, dataValues.values().toArray()).execute();
    }

    /** Updates the row of each entity's ID with the entity's fields that are not null. */
    public void update(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            // Null fields are left out, so this method cannot set a column to null.
            Map<String, Object> values = columnValues(entity);
            // ID becomes the key instead of a value to set and is bound last. An entity with ID
            // "a1" and only TITLE set gives UPDATE T SET TITLE = ? WHERE ID = ? with parameters
            // [title, "a1"].
            values.remove("ID");
            List<String> assignments = new ArrayList<String>();
            for (String column : values.keySet()) {
                assignments.add(column + " = ?");
            }
            List<Object> params = new ArrayList<Object>(values.values());
            params.add(entity.getID());
            String sql = "UPDATE " + tableName(entity.getClass()) + " SET " + String.join(", ", assignments)
                    + " WHERE ID = ?";
            new SQLHelper(sql, params.toArray()).execute();
        }
    }

    /** Inserts each entity's fields that are not null; a blank ID is first given a new one. */
    public void save(BaseEntity... entities) {
        for (BaseEntity entity : entities) {
            // A null or whitespace-only ID is replaced before the fields are read, so the new ID
            // goes into the INSERT and stays on the entity for the caller.
            if (entity.getID() == null || entity.getID().trim().isEmpty()) {
                entity.setID(CommonUuidGenerator.generateID());
            }
            Map<String, Object> values = columnValues(entity);
            // One placeholder per non-null field, in the same order as the column list: three
            // non-null fields give VALUES (?, ?, ?).
            String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
            String sql = "INSERT INTO " + tableName(entity.getClass()) + " ("
                    + String.join(", ", values.keySet()) + ") VALUES (" + marks + ")";
            new SQLHelper(sql, values.values().toArray()).execute();
        }
    }

    private SQLHelper select() {
        return withConditions("SELECT " + queryColumns + " FROM " + tableName(entityClass));
    }

    private SQLHelper withConditions(String sql, Object... params) {
        SQLHelper helper = new SQLHelper(sql, params);
        for (Expression expression : expressions) {
            // Only conditions flagged empty are dropped, and raw fragments, ORDER items and and/or
            // joins are never flagged. An in() with an empty array is flagged, so with filtering
            // on it disappears instead of matching no row.
            if (!(autoFilterNullValue && expression.hasEmptyValue())) {
                helper.addCondition(expression);
            }
        }
        return helper;
    }

    @SuppressWarnings("unchecked")
    private <T extends BaseEntity> T toEntity(ResultSet rs) throws SQLException {
        // Recomputed for each row, since toEntity runs once per row.
        Map<String, Field> fields = columnFields(entityClass);
        ResultSetMetaData meta = rs.getMetaData();
        try {
            // Needs an accessible no-argument constructor; reflection failures are rethrown as
            // IllegalStateException.
            T entity = (T) entityClass.getDeclaredConstructor().newInstance();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                // Labels are upper-cased to match field names, so an alias "title" still fills
                // TITLE. Columns with no field, and null values, are skipped, leaving the field's
                // default.
                Field field = fields.get(meta.getColumnLabel(i).toUpperCase(Locale.ROOT));
                Object value = rs.getObject(i);
                if (field != null && value != null) {
                    field.set(entity, fieldValue(value, field.getType()));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot fill a " + entityClass.getName() + " from a row", e);
        }
    }

    private static Object fieldValue(Object value, Class<?> type) throws SQLException {
        if (type == String.class) {
            // String fields get the same text as query rows, via SQLHelper.toText; a date column
            // read into a String field therefore becomes formatted text.
            return SQLHelper.toText(value);
        }
        if (type == Date.class) {
            // The cast expects a java.util.Date subtype such as java.sql.Timestamp, copied into a
            // plain Date; any other object throws ClassCastException.
            return new Date(((Date) value).getTime());
        }
        if (type == Integer.class || type == int.class) {
            // Any Number is narrowed to int, so a BigDecimal 12.7 becomes 12.
            return ((Number) value).intValue();
        }
        // Other field types receive the driver's object as it is; Field.set throws
        // IllegalArgumentException when the types do not fit.
        return value;
    }

    private static Map<String, Object> columnValues(BaseEntity entity) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        try {
            for (Map.Entry<String, Field> column : columnFields(entity.getClass()).entrySet()) {
                Object value = column.getValue().get(entity);
                // Nulls are dropped, so an INSERT leaves those columns to their database defaults.
                if (value != null) {
                    values.put(column.getKey(), value);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Cannot read the fields of " + entity.getClass().getName(), e);
        }
        return values;
    }

    /** The column fields of a class and its superclasses, by column name. */
    private static Map<String, Field> columnFields(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        // Subclass fields are found first, and a superclass field whose name was already seen is
        // skipped, so the subclass declaration wins.
        for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String name = field.getName();
                // serialVersionUID is excluded here because it is static, and it is not fully
                // upper case either.
                if (!Modifier.isStatic(field.getModifiers()) && name.equals(name.toUpperCase(Locale.ROOT))
                        && !fields.containsKey(name)) {
                    // Private fields need setAccessible before they can be read and set.
                    field.setAccessible(true);
                    fields.put(name, field);
                }
            }
        }
        return fields;
    }

    private static String tableName(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        // A missing annotation or an empty name throws at once instead of producing SQL with no
        // table.
        if (table == null || table.name().isEmpty()) {
            throw new IllegalArgumentException(type.getName() + " names no table with @Table");
        }
        return table.name();
    }

}
