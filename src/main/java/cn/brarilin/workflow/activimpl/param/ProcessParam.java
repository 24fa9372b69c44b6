/*
 * Holds a process's key, name and organization id as plain strings, with no defaults or checks.
 */
package cn.brarilin.workflow.activimpl.param;

/**
 * @Description: 流程信息：流程key、名称，以及作为部署租户的机构
 */
public class ProcessParam {

    private String workKey;

    private String name;

    /**
     * Stays null unless set; nothing here checks that it names an existing organization.
     */
    private String corpOrgId;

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

    public String getCorpOrgId() {
        return corpOrgId;
    }

    public void setCorpOrgId(String corpOrgId) {
        this.corpOrgId = corpOrgId;
    }

}
