package cn.brarilin.system.param;

/**
 * A user a role rule found for a task.
 */
public class ActivitiAuthUserParam {

    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

}
