/*
 * Reads and updates news rows through DBHelper, turning a NewsDemo sample, a date-range code, ID
 * arrays or a NewParam into query conditions. Each method builds a fresh helper for NewsDemo, adds
 * its conditions and an order clause, then runs a paged query, an unpaged query or an update, so
 * no query state is shared between calls. Four list methods repeat the same date-range switch. The
 * three private helpers are used only by queryListByCondition, for its time window, publish-time
 * filter and sort column.
 */
package cn.brarilin.activiti.dao;

import cn.brarilin.activiti.entity.NewsDemo;
import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.MatchMode;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class NewsDemoDaoImpl extends BaseDaoImpl implements NewsDemoDao {

	/**
	 * These codes must stay compile-time constants (final fields with literal initializers)
	 * because the switch statements below use them as case labels; any other non-empty dateType
	 * falls to the default branch.
	 */
	private final String DATE_TYPE_ALL = "a";// all
	private final String DATE_TYPE_YEAR = "y";// year
	private final String DATE_TYPE_MONTH = "m";// month

	@Override
	public List<Map> getNewsList(NewsDemo news, String dateType) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		if (StringUtil.isNotEmpty(news.getORG_UNIT_ID())) {
			dbHelper.addCondition(Expression.eq("ORG_UNIT_ID", news.getORG_UNIT_ID()));
		}
		if (StringUtil.isNotEmpty(news.getTITILE())) {
			dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
		}
		if (StringUtil.isNotEmpty(dateType)) {
			// "a" adds no date bound, "y" and "m" bound CREATE_TIME inclusively to the current
			// year or month, and any other string is handed to DateUtil to parse start and end
			// dates.
			Date date = new Date();
			switch (dateType) {
			case DATE_TYPE_ALL:
				break;
			case DATE_TYPE_YEAR:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getYearMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getYearMAXDateTime(date)));
				break;
			case DATE_TYPE_MONTH:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getMonthMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getMonthMAXDateTime(date)));
				break;
			default:
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.parasEndDate(dateType)));
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.parasStartDate(dateType)));
				break;
			}
		}

		if (StringUtil.isNotEmpty(news.getSTATE())) {
			// The two combined values are matched exactly and case-sensitively and become IN
			// lists; "ALL" in any case means no state filter, and any other value is an equality
			// match.
			if (news.getSTATE().equals("TEMP and INV")) {
				String[] stateStrings = { "TEMP", "INV" };
				dbHelper.addCondition(Expression.in("STATE", stateStrings));
			} else if (news.getSTATE().equals("PAUTH and PPUB")) {
				String[] stateStrings = { "PAUTH", "PPUB" };
				dbHelper.addCondition(Expression.in("STATE", stateStrings));
			} else if (!StringUtil.equalsIgnoreCase("ALL", news.getSTATE())) {
				dbHelper.addCondition(Expression.eq("STATE", news.getSTATE()));
			}
		}

		// A creator of "all" in any case disables the creator filter, the same as leaving it
		// empty.
		if (StringUtil.isNotEmpty(news.getCREATER())
				&& !StringUtil.equalsIgnoreCase("all", news.getCREATER())) {
			dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));
		}

		// 自定义排序
		dbHelper.addCondition(Expression.order("STICKY_TIME DESC NULLS LAST,UPDATE_TIME DESC"));

		List list = dbHelper.queryPageSql();
		return list;
	}

	@Override
	public List<Map> getNewsListByIds(NewsDemo news, String dateType, String[] ids) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		dbHelper.setQueryColumn(" ID,TITILE,CONTENT,SUBJECT_IMG_URL,CREATE_TIME,READ_COUNT,LIKE_COUNT,STATE");
		if (StringUtil.isNotEmpty(news.getTITILE())) {
			dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
		}
		if (StringUtil.isNotEmpty(dateType)) {
			Date date = new Date();
			switch (dateType) {
			case DATE_TYPE_ALL:
				break;
			case DATE_TYPE_YEAR:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getYearMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getYearMAXDateTime(date)));
				break;
			case DATE_TYPE_MONTH:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getMonthMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getMonthMAXDateTime(date)));
				break;
			default:
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.parasEndDate(dateType)));
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.parasStartDate(dateType)));
				break;
			}
		}
		if (StringUtil.isNotEmpty(news.getCREATER())) {
			dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));
		}
		// 查询多条信息
		dbHelper.addCondition(Expression.in("ID", ids));
		// 自定义序
		dbHelper.addCondition(Expression.order("UPDATE_TIME DESC"));
		List list = dbHelper.queryPageSql();
		return list;
	}

	@Override
	public List<Map> getApproveNewsListByIds(NewsDemo news, String dateType, String[] ids, String[] states) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		if (StringUtil.isNotEmpty(news.getTITILE())) {
			dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
		}
		if (StringUtil.isNotEmpty(dateType)) {
			Date date = new Date();
			switch (dateType) {
			case DATE_TYPE_ALL:
				break;
			case DATE_TYPE_YEAR:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getYearMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getYearMAXDateTime(date)));
				break;
			case DATE_TYPE_MONTH:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getMonthMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getMonthMAXDateTime(date)));
				break;
			default:
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.parasEndDate(dateType)));
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.parasStartDate(dateType)));
				break;
			}
		}
		if (StringUtil.isNotEmpty(news.getCREATER())) {
			dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));
		}
		// 查询多条信息
		dbHelper.addCondition(Expression.in("ID", ids));

		if (states != null) {
			dbHelper.addCondition(Expression.eq("STATE", states[0]));
		}

		// 自定义序
		dbHelper.addCondition(Expression.order("UPDATE_TIME DESC"));
		List list = dbHelper.querySql();
		return list;
	}

	@Override
	public List<Map> getNewsList(NewsDemo news, String dateType, String[] ids, String queryType) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		dbHelper.setQueryColumn(" ID,TITILE,CONTENT,SUBJECT_IMG_URL,CREATE_TIME,READ_COUNT,LIKE_COUNT,STATE");
		if (StringUtil.isNotEmpty(news.getORG_UNIT_ID())) {
			dbHelper.addCondition(Expression.eq("ORG_UNIT_ID", news.getORG_UNIT_ID()));
		}
		if (StringUtil.isNotEmpty(news.getTITILE())) {
			dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
		}
		if (StringUtil.isNotEmpty(dateType)) {
			Date date = new Date();
			switch (dateType) {
			case DATE_TYPE_ALL:
				break;
			case DATE_TYPE_YEAR:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getYearMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getYearMAXDateTime(date)));
				break;
			case DATE_TYPE_MONTH:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getMonthMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getMonthMAXDateTime(date)));
				break;
			default:
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.parasEndDate(dateType)));
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.parasStartDate(dateType)));
				break;
			}
		}

		if (StringUtil.isNotEmpty(news.getSTATE())) {
			if (news.getSTATE().equals("TEMP and INV")) {
				String[] stateStrings = { "TEMP", "INV" };
				dbHelper.addCondition(Expression.in("STATE", stateStrings));
			} else if (StringUtil.equalsIgnoreCase("PPUB", news.getSTATE())
					|| StringUtil.equalsIgnoreCase("PUB", news.getSTATE())) {
				dbHelper.addCondition(Expression.eq("STATE", news.getSTATE()));
			} else if (!StringUtil.equalsIgnoreCase("ALL", news.getSTATE())) {
				dbHelper.addCondition(Expression.eq("STATE", news.getSTATE()));
			}
		}

		if (StringUtil.isNotEmpty(news.getCREATER())
				&& !StringUtil.equalsIgnoreCase("all", news.getCREATER())) {
			dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));
			// With a creator but no state, the creator's rows are limited to PAUTH, PPUB, PUB and
			// CAN.
			if (StringUtil.isEmpty(news.getSTATE())) {
				dbHelper.addCondition(Expression
						.in("STATE",
				new String[] { "PAUTH", "PPUB",
						"PUB", "CAN" }));
			}
		}

		// 查询多条信息
		if (StringUtil.isNotEmpty(queryType)) {
			if (ids == null || ids.length <= 0) {
				// With queryType set, a missing or empty array becomes one empty-string ID so the
				// ID restriction is still added instead of being dropped.
				ids = new String[] { "" };// 造一条假数据
			}
			dbHelper.addCondition(Expression.in("ID", ids));
		}
		// Without queryType, a null or empty ids array leaves the ID filter out.
		if (StringUtil.isEmpty(queryType) && ids != null && ids.length > 0)
			dbHelper.addCondition(Expression.in("ID", ids));
		dbHelper.addCondition(Expression.order("UPDATE_TIME DESC"));

		List list = dbHelper.queryPageSql();
		return list;
	}

	@Override
	public int updateNewsReadCount(Map map) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		String id = (String) map.get("ID");
		Integer readCount = (Integer) map.get("READ_COUNT");
		dbHelper.setDataValue("READ_COUNT", readCount);
		dbHelper.addCondition(Expression.eq("ID", id));
		return dbHelper.update();
	}

	@Override
	public List<Map> queryNewsIdsByCreater(String creater) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		dbHelper.addCondition(Expression.eq("CREATER", creater));
		List list = dbHelper.querySql();
		return list;
	}

	@Override
	public void changeNewsState(String state, String id) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		dbHelper.setDataValue("STATE", state);
		Date time = new Date();
		dbHelper.setDataValue("UPDATE_TIME", time);
		dbHelper.addCondition(Expression.eq("ID", id));
		dbHelper.update();
	}

	@Override
	public boolean isRecommend(String id) {
		return false;
	}

	@Override
	public List<Map> getRecommendNewList(String[] ids, String recommendstate, NewsDemo news, String dateType) {
		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		if (StringUtil.isNotEmpty(news.getTITILE())) {
			dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
		}
		if (StringUtil.isNotEmpty(dateType)) {
			Date date = new Date();
			switch (dateType) {
			case DATE_TYPE_ALL:
				break;
			case DATE_TYPE_YEAR:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getYearMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getYearMAXDateTime(date)));
				break;
			case DATE_TYPE_MONTH:
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getMonthMINDateTime(date)));
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getMonthMAXDateTime(date)));
				break;
			default:
				dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.parasEndDate(dateType)));
				dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.parasStartDate(dateType)));
				break;
			}
		}

		if (StringUtil.isNotEmpty(news.getCREATER())) {
			dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));
		}

		dbHelper.addCondition(Expression.eq("STATE", "PUB"));

		if ("RECOMMEND".equalsIgnoreCase(recommendstate)) {
			// 查询多条信息
			dbHelper.addCondition(Expression.in("ID", ids));
		} else {
			dbHelper.addCondition(Expression.nin("ID", ids));
		}
		List list = dbHelper.queryPageSql();
		return list;
	}

	/**
	 * Bounds are strict (gt/lt), unlike the inclusive dateType filters; an unrecognised mode adds
	 * nothing. A null timeMode would throw in the switch, so the caller checks for null first.
	 */
	private void setTimeCondition(String timeMode, Date starTime, Date endTime, DBHelper dbHelper) {
		switch (timeMode) {
		case "CREATE_TIME":
			dbHelper.addCondition(Expression.gt("CREATE_TIME", starTime));
			dbHelper.addCondition(Expression.lt("CREATE_TIME", endTime));
			break;
		case "PUBLISH_TIME":
			dbHelper.addCondition(Expression.gt("PUBLISH_TIME", starTime));
			dbHelper.addCondition(Expression.lt("PUBLISH_TIME", endTime));
			break;
		case "UPDATE_TIME":
			dbHelper.addCondition(Expression.gt("UPDATE_TIME", starTime));
			dbHelper.addCondition(Expression.lt("UPDATE_TIME", endTime));
		default:
			break;
		}
	}

	/**
	 * Accepts the same three column names that setTimeCondition handles, so a mode that filters is
	 * also one that may be sorted on.
	 */
	private boolean isTimeColumn(String timeMode) {
		return "CREATE_TIME".equals(timeMode) || "PUBLISH_TIME".equals(timeMode)
				|| "UPDATE_TIME".equals(timeMode);
	}

	/**
	 * The flag is compared case-insensitively against the current time; null or any other value
	 * adds no publish-time filter.
	 */
	private void filterPublishTime(DBHelper dbHelper, String flag) {
		if (StringUtil.equalsIgnoreCase("TRUE", flag)) {
			dbHelper.addCondition(Expression.lt("PUBLISH_TIME", new Date()));
		} else if (StringUtil.equalsIgnoreCase("FALSE", flag)) {
			dbHelper.addCondition(Expression.gt("PUBLISH_TIME", new Date()));
		}
	}

	@Override
	public List queryListByCondition(NewParam newParam) {

		String orderBySql = "";

		DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
		// Turned on before any condition is added, since the conditions below pass request values
		// without null checks.
		dbHelper.setAutoFilterNullValue(true);
		dbHelper.addCondition(Expression.like("TITILE", newParam.getTITLE()));
		if (newParam.getTIMEMODE() != null) {
			setTimeCondition(newParam.getTIMEMODE(), newParam.getTimeStar(), newParam.getTimeEnd(), dbHelper);
		}
		dbHelper.addCondition(Expression.eq("CREATER", newParam.getCREATER()));
		dbHelper.addCondition(Expression.eq("ORG_UNIT_ID", newParam.getORG_UNIT_ID()));

		// STATUS "ALL" in any case skips the equality filter, but the STATES list is still added
		// as an IN condition, so both can restrict STATE.
		if (!StringUtil.equalsIgnoreCase("ALL", newParam.getSTATUS())) {
			dbHelper.addCondition(Expression.eq("STATE", newParam.getSTATUS()));
		}
		dbHelper.addCondition(Expression.in("STATE", newParam.getSTATES()));

		if (newParam.isSortByStick()) {
			// 置顶排序放在序列的最前排
			orderBySql += "STICKY_TIME desc NULLS LAST , ";
		}
		// Example: with sorting by stick and TIMEMODE "PUBLISH_TIME" the clause becomes
		// "STICKY_TIME desc NULLS LAST , PUBLISH_TIME DESC ".
		if (DataUtil.isNotEmpty(newParam.getTIMEMODE()) && isTimeColumn(newParam.getTIMEMODE())) {
			// 设置排序字段
			orderBySql += newParam.getTIMEMODE() + " DESC ";
		} else {
			// 去掉末尾的逗号分隔符
			if (orderBySql.length() > 0) {
				// The trailing separator " , " is exactly three characters, so "STICKY_TIME desc
				// NULLS LAST , " becomes "STICKY_TIME desc NULLS LAST".
				orderBySql = orderBySql.substring(0, orderBySql.length() - 3);
			}
		}

		// TRUE: 仅查询发布时间早于当前时间的; FALSE: 仅查询发布时间晚于当前时间的
		filterPublishTime(dbHelper, newParam.getFilterPublishStatus());

		dbHelper.addCondition(Expression.order(orderBySql));
		return dbHelper.queryPageSql();
	}

}
