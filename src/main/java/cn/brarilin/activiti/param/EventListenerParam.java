/*
 * Pairs an event type with a class path as two plain settable strings. TASK_COMPLETED supplies one
 * event type value.
 */
package cn.brarilin.activiti.param;

public class EventListenerParam {
	/**
	 * The value equals the constant's name, so the string "TASK_COMPLETED" and this constant are
	 * interchangeable.
	 */
	public static final String TASK_COMPLETED = "TASK_COMPLETED";
	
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
