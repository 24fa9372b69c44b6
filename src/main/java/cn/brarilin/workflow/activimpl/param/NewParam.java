/*
 * Carries the filter and sort settings for a list query, on top of whatever BaseParam holds. It
 * covers title, creator, organisation unit, one status or several states, a publish-status filter,
 * a time window and whether to order by the pinned flag. The time window is given either as a
 * named span (TIMESPACE), or as a time mode with explicit start and end dates. The constants give
 * the string values for status, time mode and time span. Every field is a plain property with no
 * validation, so any string is stored as given.
 */
package cn.brarilin.workflow.activimpl.param;

import cn.brarilin.system.param.BaseParam;

import java.util.Date;

public class NewParam extends BaseParam {
    /**
     * Explicit serialization version id; keeping it unchanged keeps previously serialized
     * instances readable as long as the field set stays compatible.
     */
    private static final long serialVersionUID = -7212676511386903512L;

    public static final String STATUS_ALL = "ALL";

    public static final String MODE_PUBLISH_TIME = "PUBLISH_TIME"; // 发布时间
    public static final String MODE_CREATE_TIME = "CREATE_TIME"; // 创建时间
    public static final String MODE_UPDATE_TIME = "UPDATE_TIME"; // 更新时间

    public static final String TIMESPACE_ALL = "ALL";
    public static final String TIMESPACE_YEAR = "YEAR";//最近一年
    public static final String TIMESPACE_HALF_YEAR = "HALF_YEAR";//最近半年
    public static final String TIMESPACE_SEASON="HALF_SEASON";//最近季度
    public static final String TIMESPACE_MONTH = "HALF_MONTH";//最近一个月
    public static final String TIMESPACE_WEEK = "WEEK";//最近一周
    /**
     * All reference fields start as null and sortByStick starts as false, so an unset filter reads
     * as null rather than as one of the constants.
     */
    private String TITLE;
    private String CREATER; //创建者
    private String TIMESPACE; //时间范围
    private String ORG_UNIT_ID;
    private String STATUS;
    /**
     * Several states at once, as opposed to the single STATUS value; the setter keeps the caller's
     * array reference, so later changes to that array show through getSTATES.
     */
    private String[] STATES;
    private boolean sortByStick;//是否按置顶去排列列表
    private String  filterPublishStatus;

    /**
     * Names which timestamp (publish, create or update, per the MODE_ constants) the timeStar and
     * timeEnd bounds apply to.
     */
    private String TIMEMODE; //指定时间模式
    private Date timeStar;
    private Date timeEnd;

    public String getFilterPublishStatus() {
        return filterPublishStatus;
    }

    public void setFilterPublishStatus(String filterPublishStatus) {
        this.filterPublishStatus = filterPublishStatus;
    }

    public String[] getSTATES() {
        return STATES;
    }

    public void setSTATES(String[] STATES) {
        this.STATES = STATES;
    }

    public boolean isSortByStick() {
        return sortByStick;
    }

    public void setSortByStick(boolean sortByStick) {
        this.sortByStick = sortByStick;
    }

    public String getCREATER() {
        return CREATER;
    }

    public void setCREATER(String cREATER) {
        this.CREATER = cREATER;
    }

    public String getSTATUS() {
        return STATUS;
    }

    public void setSTATUS(String sTATUS) {
        this.STATUS = sTATUS;
    }

    public Date getTimeStar() {
        return timeStar;
    }

    public void setTimeStar(Date timeStar) {
        this.timeStar = timeStar;
    }

    public Date getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(Date timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getTIMEMODE() {
        return TIMEMODE;
    }

    public void setTIMEMODE(String tIMEMODE) {
        this.TIMEMODE = tIMEMODE;
    }

    public String getORG_UNIT_ID() {
        return ORG_UNIT_ID;
    }

    public void setORG_UNIT_ID(String oRG_UNIT_ID) {
        this.ORG_UNIT_ID = oRG_UNIT_ID;
    }

    public String getTITLE() {
        return TITLE;
    }

    public void setTITLE(String tITLE) {
        this.TITLE = tITLE;
    }

    public String getTIMESPACE() {
        return TIMESPACE;
    }

    public void setTIMESPACE(String tIMESPACE) {
        this.TIMESPACE = tIMESPACE;
    }


}
