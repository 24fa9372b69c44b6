/*
 * Carries filter and sort settings for a list query on top of BaseParam. The filters cover title,
 * creator, time span, organization unit, one status or an array of states, publish status, time
 * mode and an explicit start and end date. The public constants supply fixed string values for the
 * status, mode and time-span settings. Every field is a plain settable value with no checks, and
 * defaults are null, or false for the sort flag.
 */
package cn.brarilin.activiti.param;

import cn.brarilin.system.param.BaseParam;

import java.util.Date;

public class NewParam extends BaseParam {
	
	/**
	 * STATUS_ALL and TIMESPACE_ALL share the value "ALL".
	 */
	public static final String STATUS_ALL = "ALL";
	
	public static final String MODE_PUBLISH_TIME = "PUBLISH_TIME";
	
	public static final String MODE_CREATE_TIME = "CREATE_TIME";
	
	public static final String MODE_UPDATE_TIME = "UPDATE_TIME";
	
	public static final String TIMESPACE_ALL = "ALL";
	
	public static final String TIMESPACE_YEAR = "YEAR";
	
	public static final String TIMESPACE_HALF_YEAR = "HALF_YEAR";

	/**
	 * The stored value is "HALF_SEASON", so input must be compared with this constant, not with
	 * the word SEASON.
	 */
	public static final String TIMESPACE_SEASON = "HALF_SEASON";

	/**
	 * The stored value is "HALF_MONTH", not "MONTH".
	 */
	public static final String TIMESPACE_MONTH = "HALF_MONTH";

	public static final String TIMESPACE_WEEK = "WEEK";
	
	private String TITLE;
	
	private String CREATER;
	
	/**时间区间筛选*/
	private String TIMESPACE;
	
	/**按组织筛选*/
	private String ORG_UNIT_ID;
	
	/**状态筛选*/
	private String STATUS;
	
	private String[] STATES;

	/**根据置顶排序*/
	private boolean sortByStick;
	
	private String filterPublishStatus;
	
	private String TIMEMODE;
	
	/**按时间范围筛选的时间起*/
	private Date timeStar;
	
	/**按时间范围筛选的时间终*/
	private Date timeEnd;
	
	
	public String getFilterPublishStatus() {
		return filterPublishStatus;
	}

	public void setFilterPublishStatus(String filterPublishStatus) {
		this.filterPublishStatus = filterPublishStatus;
	}
	 
	/**
	 * Returns the stored array itself, so changes made by the caller change this parameter.
	 */
	public String[] getSTATES() {
		return STATES;
	}

	/**
	 * Keeps the caller's array reference rather than a copy.
	 */
	public void setSTATES(String[] sTATES) {
		STATES = sTATES;
	}

	/**
	 * Defaults to false when never set.
	 */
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
		CREATER = cREATER;
	}

	public String getSTATUS() {
		return STATUS;
	}

	public void setSTATUS(String sTATUS) {
		STATUS = sTATUS;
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
		TIMEMODE = tIMEMODE;
	}

	public String getORG_UNIT_ID() {
		return ORG_UNIT_ID;
	}

	public void setORG_UNIT_ID(String oRG_UNIT_ID) {
		ORG_UNIT_ID = oRG_UNIT_ID;
	}

	public String getTITLE() {
		return TITLE;
	}

	public void setTITLE(String tITLE) {
		TITLE = tITLE;
	}

	public String getTIMESPACE() {
		return TIMESPACE;
	}

	public void setTIMESPACE(String tIMESPACE) {
		TIMESPACE = tIMESPACE;
	}

}
