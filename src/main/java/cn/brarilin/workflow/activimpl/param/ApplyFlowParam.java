/*
 * Holds the apply node's name and form key as plain strings, with no defaults or checks on either.
 */
package cn.brarilin.workflow.activimpl.param;

/**
 * @Description: 申请节点信息
 */
public class ApplyFlowParam {

    private String name;

    private String formKey;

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

}
