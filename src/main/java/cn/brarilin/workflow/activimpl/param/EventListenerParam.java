package cn.brarilin.workflow.activimpl.param;

/**
 * @Description: 任务状态监听信息
 */
public class EventListenerParam {

    /**
     * Event type kept as plain text; eventType is a free string, so nothing here checks it against
     * this constant.
     */
    public static final String TASK_COMPLETED = "TASK_COMPLETED";

    /**
     * 事件类型
     */
    private String eventType;

    /**
     * class路径
     */
    private String classPath;

    /**
     * @Description:获得事件类型
     * @return: String
     */
    public String getEventType() {
        return eventType;
    }

    /**
     * @param eventType
     * @Description:set事件类型
     * @return: void
     */
    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * @Description:获得class路径
     * @return: String
     */
    public String getClassPath() {
        return classPath;
    }

    /**
     * @param classPath
     * @Description:set class路径
     * @return: void
     */
    public void setClassPath(String classPath) {
        this.classPath = classPath;
    }
}
