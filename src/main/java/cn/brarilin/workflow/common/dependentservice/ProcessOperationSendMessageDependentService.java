package cn.brarilin.workflow.common.dependentservice;

import java.util.Map;

/**
 * 
 * <b>Project name: demo-cn-parent</b><br>
 * <b>Class name: ProcessOperationSendMessageDependentService</b><br>
 * <b>Description of Class:</b>
 * <p>
 * 工作流功能调用发送消息的接口
 * </p>
 * <p>
 * 这个实现以适配器形式依赖其他组件的接口
 * </p>
 */
public interface ProcessOperationSendMessageDependentService {
    /**
     * 
     * <b>name of method：sendMessageForAppler</b><br>
     * <b>Description of method:</b>
     * <p>
     * 发送消息的接口，可以是邮箱，属于可选功能，有可能其他项目中没有这种功能，
     * </p>
     * <p>
     * 因此定义为抽象服务，由各个组件自行实现。这个方法各个组件都要实现！！！
     * </p>
     * <p>
     * 用于为改变某个流程的状态而发送消息
     * </p>
     * <b>Return value type: void</b><br>
     * 
     * @param messageType     消息类型 ：已办消息（0），待办消息（1），通知消息（2），公告消息（3）
     * @param messageObjectId 消息实体ID ： 根据消息类型，发送的消息对应的实体id
     *                        ：门户相关（资讯、通知、公告），科技项目，招标采购，公共日历，差旅申请，合同申请等， 通过messageType和messageObjectId进行区分
     * @param title           消息名称
     * @param param           消息参数
     * @param message         消息内容
     * @param sender          发送人，对于流程来说这个sender为业务申请人
     * @param receiver        接受人，对于流程来说这个receiver为流程中下一节点的审批人
     */
    void sendMessageForAppler(String messageType, String messageObjectId, String title, Map param, String message,
                              String sender, String receiver);
}
