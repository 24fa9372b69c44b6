/*
 * Describes one workflow entry for a quick menu. It holds the work key, parent task, name, titles,
 * an auth page, a multi-task flag, an email string, several string maps (apply, detail, system
 * message, message activity) and a list of event listener maps. Collections start empty and email
 * starts as an empty string, so these getters return non-null values until a setter passes null.
 * Getters and setters hand over the same collection references without copying, so edits made
 * through a getter change this object. returnAuthPageRoute builds a route string from workKey and
 * name.
 */
package cn.brarilin.workflow.activimpl.param;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serializable, but serializing succeeds only if every value placed in the maps and listener list
 * is itself serializable.
 */
public class WorkFlowQuickMenuParam implements Serializable{
    /**
     * 工作主键
     */
    private String workKey;
    /**
     * 父任务
     */
    private String parentTask;
    /**
     * 工作名称
     */
    private String name;

    private Map<String,String> apply=new HashMap<String, String>();

    private Map<String,String> detail=new HashMap<String, String>();

    private String title;

    private String authPage;

    private String watchTitle;

    /**
     * Kept as the string "FALSE" rather than a boolean, so readers must compare strings.
     */
    private String isMultiTask="FALSE";

    private Map<String,String> systemMessage=new HashMap<String, String>();

    private Map<String,String> msgActivity=new HashMap<String, String>();

    private String email="";
    
    /**
     * 监听事件枚举
     */
    private List<Map> eventListeners=new ArrayList<Map>();

    /**
     * Explicit serialization version id; leave it unchanged so previously serialized instances
     * stay readable.
     */
    private static final long serialVersionUID = 8278261348019129533L;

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
     * Builds a fixed prefix followed by an object literal. With workKey "leave" and name "Leave"
     * the result is
     * demo_approve_list:::outlet_demo_approve_list:::({workKey:'leave',title:'Leave'}). The title
     * key is filled from name, not from the title field. Values are inserted without escaping, and
     * a null value appears as the text null.
     */
    public String returnAuthPageRoute(){
        StringBuffer sb=new StringBuffer();
        sb.append("demo_approve_list:::outlet_demo_approve_list:::");
        sb.append("({");
        sb.append("workKey").append(":").append("'").append(workKey).append("'");
        sb.append(",");
        sb.append("title").append(":").append("'").append(name).append("'");
        sb.append("})");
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
        this.authPage = authPage;
    }

    public List<Map> getEventListeners() {
        return eventListeners;
    }

    public void setEventListeners(List<Map> eventListeners) {
        this.eventListeners = eventListeners;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
