/*
 * Reads notice rows for the notice service: most methods add equality conditions to a DBHelper
 * built for SystemNotice, while the per-user count runs hand-written SQL through SQLHelper.
 */
package cn.brarilin.activitiNotice.dao;

import cn.brarilin.activitiNotice.entity.SystemNotice;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.SQLHelper;
import cn.brarilin.system.dao.BaseDaoImpl;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class SystemNoticeDaoImpl extends BaseDaoImpl implements SystemNoticeDao {

	@Override
	public SystemNotice queryNoticeById(String id) {
		DBHelper dbHelper = DBHelper.getInstances(SystemNotice.class);
		dbHelper.addCondition(Expression.eq("ID", id));
		List list = dbHelper.queryObj();
		// Returns the first match, or null when no row has that ID.
		if(list.size()>0){
			return (SystemNotice) list.get(0);
		}
		return null;
	}

	public List<Map> queryNoticeByType(String type) {
		DBHelper dbHelper = DBHelper.getInstances(SystemNotice.class);
		dbHelper.addCondition(Expression.eq("TYPE", type));
		return dbHelper.querySql();
	}

	/**
	 * Groups the user's rows in ACT_SYSTEM_NOTICE by TYPE, NAME and URL and counts each group;
	 * three rows sharing one type, name and URL come back as one row with TOTAL 3. The user id is
	 * bound as a parameter.
	 */
	public List<Map> queryNoticeCountByUserId(String userId){
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT TYPE,NAME,URL,COUNT(*) TOTAL FROM ( ");
		sb.append("SELECT TYPE,NAME,URL FROM ACT_SYSTEM_NOTICE WHERE STAFF_ID = ? ");
		sb.append(") TASK GROUP BY TYPE,NAME,URL  ");
		
		SQLHelper helper = new SQLHelper(sb.toString(), new Object[]{userId});
		return helper.querySql();
	}
	
	public List<Map> queryNoticeCountByUserIdAndType(String userId,String type){
		DBHelper dbHelper = DBHelper.getInstances(SystemNotice.class);
		dbHelper.addCondition(Expression.eq("TYPE", type));
		dbHelper.addCondition(Expression.eq("STAFF_ID", userId));
		return dbHelper.querySql();
	}
	
	/**
	 * Returns entities rather than maps, so the service can read their fields and IDs when moving
	 * them to history.
	 */
	public List<SystemNotice> querySystemNotice(String type,String businessKey){
		DBHelper dbHelper = DBHelper.getInstances(SystemNotice.class);
		dbHelper.addCondition(Expression.eq("TYPE", type));
		dbHelper.addCondition(Expression.eq("BUSINESSKEY", businessKey));
		List<SystemNotice> list = dbHelper.queryObj();
		return list;
	}
}
