/*
 * Describes one user task node: id, name, form key, a single assignee, candidate users and groups,
 * and task listeners. The three lists start empty, so callers can add to them without a null
 * check. A setter, however, stores whatever list it is given, including null, and keeps sharing it
 * with the caller.
 */
package cn.brarilin.workflow.activimpl.param;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 用户任务节点信息；候选人、候选组和任务监听默认为空列表
 */
public class UserTaskParam {

    private String id;

    private String name;

    private String formKey;

    /**
     * A single value; several possible people belong in candidateUsers instead.
     */
    private String assignee;

    /**
     * The getters return the live lists, so adding to a returned list changes this object.
     */
    private List<String> candidateUsers = new ArrayList<String>();

    private List<String> candidateGroup = new ArrayList<String>();

    /**
     * TaskListenerParam is not imported, so it resolves from this package.
     */
    private List<TaskListenerParam> taskListeners = new ArrayList<TaskListenerParam>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getAssignee() {
        return assignee;
    }

    public void setAssignee(String assignee) {
        this.assignee = assignee;
    }

    public List<String> getCandidateUsers() {
        return candidateUsers;
    }

    public void setCandidateUsers(List<String> candidateUsers) {
        this.candidateUsers = candidateUsers;
    }

    public List<String> getCandidateGroup() {
        return candidateGroup;
    }

    public void setCandidateGroup(List<String> candidateGroup) {
        this.candidateGroup = candidateGroup;
    }

    public List<TaskListenerParam> getTaskListeners() {
        return taskListeners;
    }

    public void setTaskListeners(List<TaskListenerParam> taskListeners) {
        this.taskListeners = taskListeners;
    }

}
