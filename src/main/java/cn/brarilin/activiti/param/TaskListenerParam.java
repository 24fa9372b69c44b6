/*
 * Holds the event type and class path of a task listener as two plain settable strings.
 */
package cn.brarilin.activiti.param;

public class TaskListenerParam {
	/**
	 * The four event-name constants are private instance fields with no accessor, so only this
	 * class can read them. Their values match Activiti's task listener event names.
	 */
	private final String TASK_CREATE = "create";
	private final String TASK_ASSIGNMENT = "assignment";
	private final String TASK_COMPLETE = "complete";
	private final String TASK_DELETE = "delete";
	
	private String eventType;
	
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
