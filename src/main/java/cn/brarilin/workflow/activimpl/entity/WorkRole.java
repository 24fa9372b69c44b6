/*
 * A plain form bean for creating or editing a role. It is filled through its setters and read
 * through its getters, with no logic or checks.
 */
package cn.brarilin.workflow.activimpl.entity;

/**
 * 角色表单：新增、修改角色时从请求参数绑定；userIds 为逗号分隔的人员id
 */
public class WorkRole {

    /**
     * All fields are plain Strings with no defaults, so a value the form does not send stays null.
     */
    private String roleId;
    private String roleCorpId;
    private String roleCode;
    private String roleName;
    private String roleDesc;
    private String roleState;
    /**
     * Kept as one string; it is neither split nor checked here, and the getter returns it exactly
     * as set.
     */
    private String userIds;

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleCorpId() {
        return roleCorpId;
    }

    public void setRoleCorpId(String roleCorpId) {
        this.roleCorpId = roleCorpId;
    }

    public String getRoleCode() {
        return roleCode;
    }

    public void setRoleCode(String roleCode) {
        this.roleCode = roleCode;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleDesc() {
        return roleDesc;
    }

    public void setRoleDesc(String roleDesc) {
        this.roleDesc = roleDesc;
    }

    public String getRoleState() {
        return roleState;
    }

    public void setRoleState(String roleState) {
        this.roleState = roleState;
    }

    public String getUserIds() {
        return userIds;
    }

    public void setUserIds(String userIds) {
        this.userIds = userIds;
    }

}
