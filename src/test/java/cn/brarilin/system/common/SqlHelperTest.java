/*
 * Before each test, four ACT_TASK_ATTRIBUTE rows are written: three of ORG and one of another
 * organisation. SQLHelper and DBHelper queries are then built over these rows, and the returned
 * IDs or columns are compared. query wraps one condition in a fixed organisation filter and ID
 * ordering, and ids and values pull one key out of each row map. The page settings live in the
 * shared RequestContext, so dropPage clears them after every test and later queries stay unpaged.
 */
package cn.brarilin.system.common;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.brarilin.system.web.PageInfo;
import cn.brarilin.system.web.RequestContext;
import cn.brarilin.workflow.WorkflowTestSupport;
import cn.brarilin.workflow.activimpl.entity.TaskAttribute;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.transaction.annotation.Transactional;

/**
 * How SQLHelper and DBHelper render conditions, bind parameters, page and return rows. The rows
 * are written in the test's transaction, so the helpers see them only on the same connection.
 */
@Transactional
public class SqlHelperTest extends WorkflowTestSupport {

    /**
     * Rows 1 to 3 belong to this organisation. Row 4 shares row 1's values apart from the
     * organisation, so any filter that lets it through shows up as an extra ID.
     */
    private static final String ORG = "sqlHelperTest";

    @Before
    public void insertRows() {
        // Only row 1 has an UPDATE_TIME, which is used to check how timestamps come back.
        insert("1", "leave:1:5", "batchApprove", "TRUE", ORG, Timestamp.valueOf("2024-01-02 03:04:05"));
        insert("2", "leave__sub:1:7", "batchApprove", "FALSE", ORG, null);
        insert("3", "xleave:1:9", "jointly", "TRUE", ORG, null);
        insert("4", "leave:1:5", "batchApprove", "TRUE", "other", null);
    }

    @After
    public void dropPage() {
        RequestContext.getContext().setPageInfo(null);
    }

    @Test
    public void conditionsFollowTheOwnOrAnAddedWhere() {
        // The SQL already has a WHERE, so the added conditions must extend it. The trailing space
        // in "ACTION " must not break the rendered condition.
        SQLHelper ownWhere = new SQLHelper("SELECT ID FROM ACT_TASK_ATTRIBUTE WHERE CORP_ORG_ID = ?", ORG);
        ownWhere.addCondition(Expression.eq("ACTION ", "batchApprove"));
        ownWhere.addCondition(Expression.like("PROCESS_ID", "leave", MatchMode.END));
        ownWhere.addCondition(Expression.order("ID"));
        assertEquals(asList("1", "2"), ids(ownWhere.querySql()));

        // The only WHERE here sits inside the subquery, so the helper must open its own WHERE
        // after alias A. The TRUE rows are 1, 3 and 4; ORG keeps 1 and 3, which come back as 3
        // then 1 under DESC.
        SQLHelper nestedWhere = new SQLHelper(
                "SELECT A.ID FROM (SELECT ID, CORP_ORG_ID FROM ACT_TASK_ATTRIBUTE WHERE STATE = 'TRUE') A");
        nestedWhere.addCondition(Expression.eq("A.CORP_ORG_ID", ORG));
        nestedWhere.addCondition(Expression.order("A.ID DESC"));
        assertEquals(asList("3", "1"), ids(nestedWhere.querySql()));
    }

    @Test
    public void orAndInAndNotIn() {
        // Row 2 matches the AND branch (batchApprove and FALSE) and row 3 matches the IN list. Row
        // 4 is in the list but outside ORG.
        assertEquals(asList("2", "3"), ids(query(Expression.or(
                Expression.and(Expression.eq("ACTION", "batchApprove"), Expression.eq("STATE", "FALSE")),
                Expression.in("ID", new String[]{"3", "4"})))));
        // An empty IN list matches nothing, while an empty NOT IN list excludes nothing.
        assertEquals(asList(), ids(query(Expression.in("ID", new String[0]))));
        assertEquals(asList("1", "2", "3"), ids(query(Expression.nin("ID", new String[0]))));
        assertEquals(asList("2", "3"), ids(query(Expression.nin("ID", new String[]{"1"}))));
    }

    @Test
    public void rawFragmentsInOrderThenOrderByAndTextValues() {
        // The query has no WHERE. The raw fragment that starts with AND must still become a valid
        // first condition, GROUP BY follows it, and the ORDER BY added first is placed last. ORG
        // has two batchApprove rows (1 and 2) and one jointly row (3).
        SQLHelper helper = new SQLHelper("SELECT ACTION, COUNT(*) total FROM ACT_TASK_ATTRIBUTE");
        helper.addCondition(Expression.order("ACTION"));
        helper.addCondition(Expression.sql("AND CORP_ORG_ID = ?", ORG));
        helper.addCondition(Expression.sql("GROUP BY ACTION"));
        // COUNT(*) comes back as the text "2", and the alias total comes back under the upper-case
        // key TOTAL.
        assertEquals(asList(row("batchApprove", "2"), row("jointly", "1")), helper.querySql());

        // Keys are upper-cased even for the quoted alias, and the timestamp is rendered as
        // yyyy-MM-dd HH:mm:ss text.
        Map first = new SQLHelper("SELECT UPDATE_TIME \"updatedAt\", TAKS_DEF_KEY FROM ACT_TASK_ATTRIBUTE WHERE ID = ?",
                "1").querySql().get(0);
        assertEquals("2024-01-02 03:04:05", first.get("UPDATEDAT"));
        // A NULL column keeps its key, with a null value.
        assertTrue(first.containsKey("TAKS_DEF_KEY"));
        assertNull(first.get("TAKS_DEF_KEY"));
    }

    @Test
    public void pageOfSqlWithItsOwnOrderBy() {
        // The SQL carries its own ORDER BY. With no PageInfo in the context, queryPageSql returns
        // every row.
        SQLHelper helper = new SQLHelper(
                "SELECT ID FROM ACT_TASK_ATTRIBUTE WHERE CORP_ORG_ID = ? ORDER BY ID DESC", ORG);
        assertEquals(asList("3", "2", "1"), ids(helper.queryPageSql()));

        // The second page of two rows over the three matches holds only ID 1, and the count query
        // fills totalCount with 3.
        PageInfo pageInfo = new PageInfo(2, 2);
        RequestContext.getContext().setPageInfo(pageInfo);
        assertEquals(asList("1"), ids(helper.queryPageSql()));
        assertEquals(3, pageInfo.getTotalCount());
    }

    @Test
    public void dbHelperSkipsEmptyValuesAndUpdatesSetColumns() {
        // Only the ORG rows other than ID 3 are changed, which are rows 1 and 2, so update returns
        // 2.
        DBHelper update = DBHelper.getInstances(TaskAttribute.class);
        update.setDataValue("STATE", "DONE");
        update.addCondition(Expression.eq("CORP_ORG_ID", ORG));
        update.addCondition(Expression.ne("ID", "3"));
        assertEquals(2, update.update());

        DBHelper query = DBHelper.getInstances(TaskAttribute.class);
        // With null filtering on, conditions whose value is null, empty text or an empty array are
        // dropped. Only the organisation filter remains, so rows 1 to 3 return; an empty IN list
        // is dropped here even though SQLHelper matches nothing for it.
        query.setAutoFilterNullValue(true);
        // The column list fixes both the selected columns and their key order in each row map,
        // despite the leading space.
        query.setQueryColumn(" ID,STATE");
        query.addCondition(Expression.eq("CORP_ORG_ID", ORG));
        query.addCondition(Expression.eq("ACTION", null));
        query.addCondition(Expression.eq("STATE", ""));
        query.addCondition(Expression.in("ID", new String[0]));
        query.addCondition(Expression.like("PROCESS_ID", null, MatchMode.ANYWHERE));
        query.addCondition(Expression.order("ID"));
        List<Map> rows = query.querySql();
        assertEquals(asList("1", "2", "3"), ids(rows));
        assertEquals(asList("ID", "STATE"), new ArrayList<Object>(rows.get(0).keySet()));
        // Rows 1 and 2 carry the STATE written by the update above, and row 3 keeps its TRUE.
        assertEquals(asList("DONE", "DONE", "TRUE"), values(rows, "STATE"));
    }

    private void insert(String id, String processId, String action, String state, String org, Timestamp time) {
        // Columns that are not listed stay NULL; row 1's TAKS_DEF_KEY is checked for this.
        jdbc.update("INSERT INTO ACT_TASK_ATTRIBUTE (ID, PROCESS_ID, ACTION, STATE, CORP_ORG_ID, UPDATE_TIME) "
                + "VALUES (?, ?, ?, ?, ?, ?)", id, processId, action, state, org, time);
    }

    /** IDs of the fixture's organisation that match the condition, in ID order. */
    private static List<Map> query(Expression condition) {
        SQLHelper helper = new SQLHelper("SELECT ID FROM ACT_TASK_ATTRIBUTE WHERE 1=1 ");
        helper.addCondition(Expression.eq("CORP_ORG_ID", ORG));
        helper.addCondition(condition);
        helper.addCondition(Expression.order("ID"));
        return helper.querySql();
    }

    /**
     * Each row yields one entry, and a row without the key adds null, so the list stays aligned
     * with the rows.
     */
    private static List<Object> ids(List<Map> rows) {
        return values(rows, "ID");
    }

    private static List<Object> values(List<Map> rows, String key) {
        List<Object> values = new ArrayList<Object>();
        for (Map row : rows) {
            values.add(row.get(key));
        }
        return values;
    }

    /**
     * This is the expected grouped row, with the count as text, the form in which the helper
     * returns it.
     */
    private static Map<String, String> row(String action, String total) {
        Map<String, String> row = new LinkedHashMap<String, String>();
        row.put("ACTION", action);
        row.put("TOTAL", total);
        return row;
    }

}
