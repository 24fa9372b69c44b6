/*
 * Builds and runs filtered queries over NewsDemo rows, and updates their read count and state.
 * Each public method creates its own DBHelper bound to NewsDemo, adds conditions from the entity
 * fields, a date type code and id arrays, adds an ordering, then runs one query or update, so
 * calls share no state except the date type constants. Most list methods repeat the same title,
 * date type and creator filters but differ in state handling and id restriction. The two private
 * helpers serve only queryListByCondition, which takes its filters from a NewParam instead of an
 * entity.
 */
package cn.brarilin.workflow.activimpl.dao;

import cn.brarilin.activiti.param.NewParam;
import cn.brarilin.system.common.DBHelper;
import cn.brarilin.system.common.Expression;
import cn.brarilin.system.common.MatchMode;
import cn.brarilin.system.dao.BaseDaoImpl;
import cn.brarilin.system.util.DataUtil;
import cn.brarilin.system.util.DateUtil;
import cn.brarilin.system.util.StringUtil;
import cn.brarilin.workflow.activimpl.entity.NewsDemo;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

@Repository
public class WorkNewsDemoDaoImpl  extends BaseDaoImpl implements WorkNewsDemoDao {

    /**
     * Codes for the dateType argument: a adds no date filter, y and m bound CREATE_TIME to the
     * current year or month, and any other non-empty value goes to the default branch, which
     * parses the string itself into a range.
     */
    private final String DATE_TYPE_ALL = "a";
    private final String DATE_TYPE_YEAR = "y";
    private final String DATE_TYPE_MONTH = "m";

    /**
     * Returns a paged list filtered by department, title substring, date type, state and creator,
     * with sticky items ahead of the rest.
     */
    @Override
    public List<Map> getNewsList(NewsDemo news, String dateType) {
        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        // 编辑所属部门
        if (StringUtil.isNotEmpty(news.getORG_UNIT_ID())) {
            dbHelper.addCondition(Expression.eq("ORG_UNIT_ID", news.getORG_UNIT_ID()));
        }
        // 模糊搜索标题
        if (StringUtil.isNotEmpty(news.getTITILE())) {
            // ANYWHERE makes this a substring match, so a search for abc also finds a title such
            // as xabcx.
            dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
        }
        // 获取指定日期的起始时间或终止时间
        if (StringUtil.isNotEmpty(dateType)) {
            // Taken once so that both bounds of a year or month range come from the same instant.
            Date date = new Date();
            switch (dateType) {
                case DATE_TYPE_ALL:
                    // 无时间筛选
                    break;
                case DATE_TYPE_YEAR:
                    // Both bounds are inclusive (ge and le), so records created exactly at the
                    // first or last moment of the current year are kept.
                    dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getYearMINDateTime(date)));
                    dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getYearMAXDateTime(date)));
                    break;
                case DATE_TYPE_MONTH:
                    dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.getMonthMINDateTime(date)));
                    dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.getMonthMAXDateTime(date)));
                    break;
                default:
                    // The dateType string itself is handed to DateUtil for both bounds; its
                    // accepted format is whatever parasStartDate and parasEndDate parse.
                    dbHelper.addCondition(Expression.le("CREATE_TIME", DateUtil.parasEndDate(dateType)));
                    dbHelper.addCondition(Expression.ge("CREATE_TIME", DateUtil.parasStartDate(dateType)));
                    break;
            }
        }
        // 草稿箱查询
        if (StringUtil.isNotEmpty(news.getSTATE())) {
            // The exact string TEMP and INV is a combined value that expands into an IN over two
            // states; the comparison is case-sensitive, unlike the ALL check below.
            if (news.getSTATE().equals("TEMP and INV")) {   //草稿箱查询，如果是草稿和驳回
                String[] stateStrings = {"TEMP", "INV"};
                dbHelper.addCondition(Expression.in("STATE", stateStrings));
            } else if (news.getSTATE().equals("PAUTH and PPUB")) { //待审批的查询，如果是待审批的定时发布的
                String[] stateStrings = {"PAUTH", "PPUB"};
                dbHelper.addCondition(Expression.in("STATE", stateStrings));
            }else if(!StringUtil.equalsIgnoreCase ("ALL",news.getSTATE())){
                dbHelper.addCondition(Expression.eq("STATE", news.getSTATE()));
            }
        }
        //个人已发消息
        if(StringUtil.isNotEmpty(news.getCREATER())&&!StringUtil.equalsIgnoreCase("all",news.getCREATER())){
            // A creator of all, in any case, means no creator filter, like ALL for state.
            dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));
        }
       // Rows with a sticky time come first, newest sticky first, and rows without one follow;
       // ties and non-sticky rows are ordered by latest update.
       dbHelper.addCondition(Expression.order("STICKY_TIME DESC NULLS LAST,UPDATE_TIME DESC"));
        List list = dbHelper.queryPageSql();
        return list;
    }

    /**
     * Like getNewsList but limited to the given ids and a fixed column set, with no department or
     * state filter and no all exception for the creator.
     */
    @Override
    public List<Map> getNewsListByIds(NewsDemo news, String dateType, String[] ids) {

        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        // Only these columns come back in each row map, so callers cannot read other fields such
        // as CREATER from the result.
        dbHelper.setQueryColumn(" ID,TITILE,CONTENT,SUBJECT_IMG_URL,CREATE_TIME,READ_COUNT,LIKE_COUNT,STATE");
        // 模糊搜索标题
        if (StringUtil.isNotEmpty(news.getTITILE())) {
            dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
        }
        // 获取指定日期的起始时间或终止时间
        if (StringUtil.isNotEmpty(dateType)) {
            Date date = new Date();
            switch (dateType) {
                case DATE_TYPE_ALL:
                    // 无时间筛选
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
        // The id restriction is added on every call, whatever the other filters.
        dbHelper.addCondition(Expression.in("ID", ids));
        dbHelper.addCondition(Expression.order("UPDATE_TIME DESC"));
        List list = dbHelper.queryPageSql();
        return list;
    }


    /**
     * Like getNewsListByIds but optionally filtered by state and run with querySql rather than
     * queryPageSql, and with no column restriction.
     */
    @Override
    public List<Map> getApproveNewsListByIds(NewsDemo news, String dateType, String[] ids,String[] states) {

        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        // 模糊搜索标题
        if (StringUtil.isNotEmpty(news.getTITILE())) {
            dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
        }
        // 获取指定日期的起始时间或终止时间
        if (StringUtil.isNotEmpty(dateType)) {
            Date date = new Date();
            switch (dateType) {
                case DATE_TYPE_ALL:
                    // 无时间筛选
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
        dbHelper.addCondition(Expression.in("ID", ids));
        if(states!=null) {
            // Only the first element of states is used; with states {PAUTH, PPUB} the filter is
            // STATE = PAUTH.
            dbHelper.addCondition(Expression.eq("STATE", states[0]));
        }
        dbHelper.addCondition(Expression.order("UPDATE_TIME DESC"));
          List list = dbHelper.querySql();
        return list;
    }
    /**
     * Overload whose id handling depends on queryType: with a queryType the result is always
     * limited to ids, without one ids limit the result only when non-empty.
     */
    @Override
    public List<Map> getNewsList(NewsDemo news, String dateType, String[] ids, String queryType) {
        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        dbHelper.setQueryColumn(" ID,TITILE,CONTENT,SUBJECT_IMG_URL,CREATE_TIME,READ_COUNT,LIKE_COUNT,STATE");
        // 编辑所属部门
        if (StringUtil.isNotEmpty(news.getORG_UNIT_ID())) {
            dbHelper.addCondition(Expression.eq("ORG_UNIT_ID", news.getORG_UNIT_ID()));
        }
        // 模糊搜索标题
        if (StringUtil.isNotEmpty(news.getTITILE())) {
            dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
        }
        // 获取指定日期的起始时间或终止时间
        if (StringUtil.isNotEmpty(dateType)) {
            Date date = new Date();
            switch (dateType) {
                case DATE_TYPE_ALL:
                    // 无时间筛选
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
        // 草稿箱查询
        if (StringUtil.isNotEmpty(news.getSTATE())) {
            if (news.getSTATE().equals("TEMP and INV")) {   //草稿箱查询，如果是草稿和驳回
                String[] stateStrings = {"TEMP", "INV"};
                dbHelper.addCondition(Expression.in("STATE", stateStrings));
            } else if (StringUtil.equalsIgnoreCase("PPUB", news.getSTATE()) || StringUtil.equalsIgnoreCase("PUB", news.getSTATE())) {
                dbHelper.addCondition(Expression.eq("STATE", news.getSTATE()));
            } else {
                if(!StringUtil.equalsIgnoreCase("ALL",news.getSTATE())){
                    dbHelper.addCondition(Expression.eq("STATE", news.getSTATE()));
                }
            }
        }
        //个人已发消息
        if (StringUtil.isNotEmpty(news.getCREATER()) && !StringUtil.equalsIgnoreCase("all", news.getCREATER())) {
            dbHelper.addCondition(Expression.eq("CREATER", news.getCREATER()));



            // When listing one creator's items with no state given, only these four states are
            // returned, which drops drafts and rejected items from that person's sent list.
            if (StringUtil.isEmpty(news.getSTATE())) {
                String[] stateStrings = {"PAUTH","PPUB","PUB","CAN"};
                dbHelper.addCondition(Expression.in("STATE", stateStrings));       //如果是搜索个人的已发消息，就要把草稿和驳回的过滤掉
            }
        }
        if( StringUtil.isNotEmpty (queryType)){
            if(ids != null && ids.length > 0){
            }else {
                // An empty or missing ids array is replaced by a one-element array so the ID IN
                // condition is still added and the result stays limited to ids instead of becoming
                // unrestricted.
                ids = new String[]{""};
            }
            dbHelper.addCondition(Expression.in("ID", ids));
        }


        // Without queryType, a null or empty ids array adds no id condition at all, the opposite
        // of the branch above.
        if(StringUtil.isEmpty (queryType) && ids != null && ids.length > 0){
            dbHelper.addCondition(Expression.in("ID", ids));
        }

        dbHelper.addCondition(Expression.order("UPDATE_TIME DESC"));

        List list = dbHelper.queryPageSql();
        return list;
    }

    /**
     * Writes READ_COUNT as given rather than incrementing it, so the caller supplies the new
     * total; the map must hold ID as a String and READ_COUNT as an Integer or the casts throw
     * ClassCastException.
     */
    @Override
    public int updateNewsReadCount(Map map) {

        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        String id = (String) map.get("ID");
        Integer readCount = (Integer) map.get("READ_COUNT");
        dbHelper.setDataValue("READ_COUNT", readCount);
        dbHelper.addCondition(Expression.eq("ID", id));
        // Returns whatever DBHelper.update reports for the update limited to that ID.
        return dbHelper.update();
    }

    @Override
    public List<Map> queryNewsIdsByCreater(String creater) {
        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        dbHelper.addCondition(Expression.eq("CREATER", creater));
        List list = dbHelper.querySql();
        return list;
    }

    /**
     * Besides the new state, stamps UPDATE_TIME with the current time, which moves the item up in
     * every list here ordered by UPDATE_TIME DESC.
     */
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

    /**
     * With recommendstate RECOMMEND (any case) returns only the given ids; any other value, null
     * included, returns the other records instead; both cases are limited to published items.
     */
    @Override
    public List<Map> getRecommendNewList(String[] ids, String recommendstate, NewsDemo news, String dateType) {
        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        // 模糊搜索标题
        if (StringUtil.isNotEmpty(news.getTITILE())) {
            dbHelper.addCondition(Expression.like("TITILE", news.getTITILE(), MatchMode.ANYWHERE));
        }
        // 获取指定日期的起始时间或终止时间
        if (StringUtil.isNotEmpty(dateType)) {
            Date date = new Date();
            switch (dateType) {
                case DATE_TYPE_ALL:
                    // 无时间筛选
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
        dbHelper.addCondition(Expression.eq("STATE", "PUB"));     //只有公布的信息才能推荐
        if ("RECOMMEND".equalsIgnoreCase(recommendstate)) {
            dbHelper.addCondition(Expression.in("ID", ids));
        } else {
            dbHelper.addCondition(Expression.nin("ID", ids));     //如果是全部资讯则在里面过滤已经推荐资讯
        }
        List list = dbHelper.queryPageSql();
        return list;
    }

    /**
     * Adds a strict range (gt and lt, bounds excluded) on the named time column; any other
     * timeMode adds nothing. The caller checks timeMode for null first, because a switch on a null
     * String throws NullPointerException.
     */
    private  void  setTimeCondition(String timeMode, Date starTime, Date endTime, DBHelper dbHelper) {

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
                break;
            default:
                break;
        }
    }

    /**
     * TRUE keeps items whose PUBLISH_TIME is already past, FALSE keeps those still in the future,
     * and any other value leaves publish time unfiltered.
     */
    private void filterPublishTime(DBHelper dbHelper ,String flag){
        if(StringUtil.equalsIgnoreCase("TRUE",flag)){
            dbHelper.addCondition(Expression.lt("PUBLISH_TIME", new Date ()));
        }else if (StringUtil.equalsIgnoreCase("FALSE",flag)){
            dbHelper.addCondition(Expression.gt("PUBLISH_TIME", new Date ()));
        }
    }

    /**
     * Paged query driven by NewParam, where each field adds its condition and the ordering is
     * assembled from the sticky flag and the time mode.
     */
    @Override
    public List queryListByCondition(NewParam newParam) {
        DBHelper dbHelper = DBHelper.getInstances(NewsDemo.class);
        // Set before the conditions below, which unlike those in the other methods are added
        // without emptiness checks on their values.
        dbHelper.setAutoFilterNullValue(true);
        dbHelper.addCondition(Expression.like("TITILE",newParam.getTITLE()));
        if(newParam.getTIMEMODE()!=null){
            this.setTimeCondition(newParam.getTIMEMODE(),newParam.getTimeStar(),newParam.getTimeEnd(),dbHelper);
        }
        dbHelper.addCondition(Expression.eq("CREATER",newParam.getCREATER()));
        dbHelper.addCondition(Expression.eq("ORG_UNIT_ID",newParam.getORG_UNIT_ID()));
        // STATUS and STATES both apply when set, so a single status and a list of states must
        // agree for rows to match.
        if(!StringUtil.equalsIgnoreCase("ALL",newParam.getSTATUS())){
            dbHelper.addCondition(Expression.eq("STATE",newParam.getSTATUS()));
        }
        dbHelper.addCondition(Expression.in("STATE",newParam.getSTATES()));
        // Each part ends with a separator and the leftovers are trimmed afterwards, so the parts
        // can be appended in any combination.
        String orderBySql ="";
        if(newParam.isSortByStick()){
            orderBySql += "STICKY_TIME desc NULLS LAST , ";
        }
        if(DataUtil.isNotEmpty(newParam.getTIMEMODE())){
            // 排序列直接拼入SQL，只接受普通列名
            if(newParam.getTIMEMODE().matches("\\w+")){
                orderBySql += newParam.getTIMEMODE() + " DESC ";
            }
        }
        // Strips a trailing comma left when only the sticky part was added: STICKY_TIME desc NULLS
        // LAST , becomes STICKY_TIME desc NULLS LAST.
        orderBySql = orderBySql.replaceAll(",\\s*$", "");
        this.filterPublishTime(dbHelper,newParam.getFilterPublishStatus());
        dbHelper.addCondition(Expression.order(orderBySql));
        return  dbHelper.queryPageSql();
    }
}
