/*
 * Moves a running process instance straight to an arbitrary activity, as an Activiti command that
 * receives a CommandContext from the engine. execute looks up the execution by the stored process
 * instance id and destroys its current scope, passing jumpOrigin as the reason. It then finds
 * goalId in that execution's process definition, starts executing it there and returns the same
 * execution.
 */
package cn.brarilin.activiti.rtn;

import org.activiti.engine.impl.interceptor.Command;
import org.activiti.engine.impl.interceptor.CommandContext;
import org.activiti.engine.impl.persistence.entity.ExecutionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.impl.pvm.process.ProcessDefinitionImpl;

/**
 * 自由流转
 */
public class JumpActivityCmd implements Command<ExecutionEntity> {
    private String activityId;
    private String processInstanceId;
    /**
     * Reason passed to destroyScope; the three-argument constructor sets it to "jump".
     */
    private String jumpOrigin;
    private String goalId;

    public JumpActivityCmd(String processInstanceId, String activityId, String goalId) {
        this(processInstanceId, activityId, "jump", goalId);
    }

    public JumpActivityCmd(String processInstanceId, String activityId, String jumpOrigin, String goalId) {
        this.activityId = activityId;
        this.processInstanceId = processInstanceId;
        this.jumpOrigin = jumpOrigin;
        this.goalId = goalId;
    }

    @Override
    public ExecutionEntity execute(CommandContext commandContext) {
        // find process instance
        ExecutionEntity executionEntity = commandContext.getExecutionEntityManager().findExecutionById(processInstanceId);
        // destroy process instance scope
        executionEntity.destroyScope(jumpOrigin);
        // find target activity
        ProcessDefinitionImpl processDefinition = executionEntity.getProcessDefinition();
        //获取要跳转的节点
        ActivityImpl activity = processDefinition.findActivity(goalId);
        // reset to this activity
        executionEntity.executeActivity(activity);

        return executionEntity;
    }

}
