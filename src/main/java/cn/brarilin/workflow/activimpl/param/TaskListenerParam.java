/*
 * Holds a task listener's event type and the class path of the listener as two unvalidated
 * properties, alongside lower-case task event names (create, assignment, complete, delete).
 */
package cn.brarilin.workflow.activimpl.param;

/**
 * @Description: 任务状态监听信息
 */
public class TaskListenerParam {

    /**
     * 事件类型
     */
    private final String TASK_CREATE="create";
    private final String TASK_ASSIGNMENT="assignment";
    private final String TASK_COMPLETE="complete";
    private final String TASK_DELETE="delete";

    /**
     * Any string is accepted here; nothing ties it to the names above.
     */
    private String eventType;

    /**
     * class路径
     */
    private String classPath;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public String getClassPath() {
        return classPath;
    }

    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }
}
