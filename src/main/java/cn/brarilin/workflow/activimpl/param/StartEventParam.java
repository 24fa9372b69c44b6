/*
 * Holds a start event's id, name and initiator, each with a default, so a bare instance already
 * describes a usable node.
 */
package cn.brarilin.workflow.activimpl.param;

/**
 * @Description: 开始事件信息。流程设计总是用无参构造创建它，所以它带着可用的默认值：
 * 申请人记入流程变量 applyUser，与申请节点的 ${applyUser} 对应
 */
public class StartEventParam {

    private String id = "start";

    private String name = "start";

    /**
     * The value is the name of a variable, not a user id.
     */
    private String initiator = "applyUser";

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

    public String getInitiator() {
        return initiator;
    }

    public void setInitiator(String initiator) {
        this.initiator = initiator;
    }

}
