/*
 * Serializable configuration for one workflow, identified by workKey. Listeners read its title,
 * authPage, the "url" entries of apply and detail, and the systemMessage values as #-separated
 * lists of process variable names. returnAuthPageRoute turns workKey and name into a route call
 * string. Collection fields start empty, and email starts as "", so their getters return null only
 * after a setter stores null.
 */
package cn.brarilin.activiti.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkFlowQuickMenuParam implements Serializable {
	private String workKey;
	/** 父活动*/
	private String parentTask;
	/**流程名*/
	private String name;
	//申请地址
	private Map<String,String> apply = new HashMap<String,String>();
	
	//详情地址
	private Map<String,String> detail = new HashMap<String,String>();
	
	/**
	 * A #-separated list of variable names that the description listener copies into the task
	 * description.
	 */
	private String title;
	
	/**
	 * 权限路由
	 * */
	private String authPage;
	
	/**
	 * 被关注的流程名称
	 * */
	private String watchTitle;
	
	/**是否是多实例任务*/
	private String isMultiTask;
	//系统消息字段
	private Map<String,String> systemMessage = new HashMap<String,String>();
	/**
	 * 活动消息
	 * */
	private Map<String,String> msgActivity = new HashMap<String,String>();
	
	//邮件
	private String email = "";
	
	/**
	 * 监听器配置
	 * */
	private List<Map> eventListeners = new ArrayList<Map>();

	public String getWorkKey() {
		return workKey;
	}

	public void setWorkKey(String workKey) {
		this.workKey = workKey;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Map<String, String> getApply() {
		return apply;
	}

	public void setApply(Map<String, String> apply) {
		this.apply = apply;
	}

	public String getParentTask() {
		return parentTask;
	}

	public void setParentTask(String parentTask) {
		this.parentTask = parentTask;
	}

	public Map<String, String> getDetail() {
		return detail;
	}

	public void setDetail(Map<String, String> detail) {
		this.detail = detail;
	}
	
	/**
	 * For example, workKey "leave" and name "Leave" give
	 * app.activiti.approveList({workKey:'leave',title:'Leave'}). A null field is appended as the
	 * text "null".
	 */
	public String returnAuthPageRoute(){
		StringBuffer sb = new StringBuffer();
		sb.append("app.activiti.approveList");
		sb.append("(");
		sb.append("{");
		sb.append("workKey").append(":").append("'").append(workKey).append("'");
		sb.append(",");
		sb.append("title").append(":").append("'").append(name).append("'");
		sb.append("}");
		sb.append(")");
		return sb.toString();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIsMultiTask() {
		return isMultiTask;
	}

	public void setIsMultiTask(String isMultiTask) {
		this.isMultiTask = isMultiTask;
	}
	 
	public String getWatchTitle() {
		return watchTitle;
	}

	public void setWatchTitle(String watchTitle) {
		this.watchTitle = watchTitle;
	}

	public Map<String, String> getSystemMessage() {
		return systemMessage;
	}

	public void setSystemMessage(Map<String, String> systemMessage) {
		this.systemMessage = systemMessage;
	}

	public Map<String, String> getMsgActivity() {
		return msgActivity;
	}

	public void setMsgActivity(Map<String, String> msgActivity) {
		this.msgActivity = msgActivity;
	}

	public String getAuthPage() {
		return authPage;
	}

	public void setAuthPage(String authPage) {
		// A #-separated list of variable names, scanned by the description listener like title.
		this.authPage = authPage;
	}

	public List<Map> getEventListeners() {
		return eventListeners;
	}

	public void setEventListeners(List<Map> eventListeners) {
		// Replaces the list reference. Passing null makes getEventListeners return null.
		this.eventListeners = eventListeners;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

}
