/*
 * Saves a TaskEntrust through the DAO, then reads it back by source user, by validity window and
 * by ID. It then updates and deletes the entrust, all inside the test transaction, which rolls
 * back afterwards.
 */
package cn.brarilin.taskEntrust.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.brarilin.system.entity.BaseEntity;
import cn.brarilin.taskEntrust.entity.TaskEntrust;
import cn.brarilin.workflow.WorkflowTestSupport;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Save, query, update and delete through a DAO of the module on BaseDaoImpl and DBHelper.
 */
@Transactional
public class TaskEntrustDaoTest extends WorkflowTestSupport {

    @Autowired
    private TaskEntrustDao taskEntrustDao;

    @Test
    public void roundTrip() throws ParseException {
        TaskEntrust entrust = new TaskEntrust();
        entrust.setSOURCE_USER("u1");
        entrust.setHANDLE_USER("u2");
        entrust.setTYPE("ALL");
        entrust.setBEGIN_TIME(date("2030-01-01 00:00:00"));
        entrust.setEND_TIME(date("2030-02-01 08:30:00"));
        // save takes an array of entities and fills the generated ID into the entity passed in.
        taskEntrustDao.save(new BaseEntity[]{entrust});
        assertNotNull(entrust.getID());

        List<Map> rows = taskEntrustDao.queryMyTaskEntrust("u1");
        assertEquals(1, rows.size());
        assertEquals(entrust.getID(), rows.get(0).get("ID"));
        // END_TIME is listed as second-precision text.
        assertEquals("2030-02-01 08:30:00", rows.get(0).get("END_TIME"));
        // Mid-January to March overlaps January 1 to February 1 08:30, giving one row. March to
        // April misses that period, giving none.
        assertEquals(1, taskEntrustDao.queryTaskEntrustByValidityTime("u1", "ALL",
                date("2030-01-15 00:00:00"), date("2030-03-01 00:00:00")).size());
        assertEquals(0, taskEntrustDao.queryTaskEntrustByValidityTime("u1", "ALL",
                date("2030-03-01 00:00:00"), date("2030-04-01 00:00:00")).size());

        entrust.setHANDLE_USER("u3");
        // TYPE is set to null, yet the row is still found under ALL afterwards. The update is
        // therefore expected to leave a null field's stored value unchanged.
        entrust.setTYPE(null);
        taskEntrustDao.update(entrust);
        assertEquals("u3", taskEntrustDao.queryHandleUser("u1", "ALL"));
        TaskEntrust loaded = taskEntrustDao.get(entrust.getID());
        // The times are compared in milliseconds, because the loaded value may be a Date subclass
        // whose equals differs.
        assertEquals(date("2030-02-01 08:30:00").getTime(), loaded.getEND_TIME().getTime());

        taskEntrustDao.delete(entrust.getID());
        assertTrue(taskEntrustDao.queryMyTaskEntrust("u1").isEmpty());
    }

    private static Date date(String text) throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
    }

}
