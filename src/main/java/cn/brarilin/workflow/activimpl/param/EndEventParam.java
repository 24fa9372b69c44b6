/*
 * Holds an end event's id and name, each starting as end; the setters can replace either value,
 * including with null.
 */
package cn.brarilin.workflow.activimpl.param;

/**
 * @Description: 结束事件信息。流程设计总是用无参构造创建它，所以它带着可用的默认值
 */
public class EndEventParam {

    private String id = "end";

    private String name = "end";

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

}
