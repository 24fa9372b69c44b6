/*
 * Drives WorkProcessCoreService directly on a process that a checker's approve has moved to the
 * sign node. The public test method builds a request holding the signer's session and passes it
 * through RequestContextFilter, whose chain lambda runs the real checks. Those checks read the
 * nodes the task may go back to, send it back to check with variables, and jump from check to end.
 * Last, they confirm the deployed definition's transitions are unchanged.
 */
package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;

import cn.brarilin.system.web.RequestContextFilter;
import cn.brarilin.workflow.common.service.WorkProcessCoreService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.process.ActivityImpl;
import org.activiti.engine.task.Task;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

/**
 * WorkProcessCoreService on a running process: the nodes one may go back to, back and jump with
 * the variables kept.
 */
public class ProcessCoreServiceTest extends WorkflowTestSupport {

    @Autowired
    private WorkProcessCoreService workProcessCoreService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private RuntimeService runtimeService;

    @Test
    public void backAndJump() throws Exception {
        deploy("coreFlow");
        role("CORE_CHECKERS", "coreChecker");
        role("CORE_SIGNERS", "coreSigner");
        start("coreFlow", "CORE-1", "coreApplicant");
        // The checker completes check, so the only open task is now at sign.
        postJson("/workflowui/operation/approve", signIn("coreChecker"), "{\"workKey\":\"coreFlow\",\"businessKey\":\"CORE-1\"}");
        // the service runs inside a request of the signed-in signer, as the controllers call it
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setSession(signIn("coreSigner"));
        // The lambda stands in as the filter chain, so backAndJumpAsSigner runs inside the request
        // context the filter sets up.
        new RequestContextFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> backAndJumpAsSigner());
    }

    private void backAndJumpAsSigner() {
        Task sign = taskService.createTaskQuery().processInstanceBusinessKey("CORE-1").singleResult();

        // Two nodes come back for the sign task, and the second is check.
        List<ActivityImpl> back = workProcessCoreService.findBackAvtivity(sign.getId());
        assertEquals(2, back.size());
        assertEquals("check", back.get(1).getId());

        Map<String, Object> variables = new HashMap<String, Object>();
        variables.put("action", "back");
        variables.put("reason", "missing page");
        // Going back to check carries the variables along. The next lines read reason on the new
        // task's execution to show it survived the move.
        workProcessCoreService.backProcess(sign.getId(), "check", variables);
        Task check = taskService.createTaskQuery().processInstanceBusinessKey("CORE-1").singleResult();
        assertEquals("check", check.getTaskDefinitionKey());
        assertEquals("missing page", runtimeService.getVariable(check.getExecutionId(), "reason"));

        variables.put("action", "refuse");
        // Jumping from check to end with action refuse finishes the instance, so no running
        // instance is left for CORE-1.
        workProcessCoreService.turnTransition(check.getId(), "end", variables);
        assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceBusinessKey("CORE-1").count());
        // the definition keeps its own transitions
        ProcessDefinitionEntity definition = (ProcessDefinitionEntity) ((RepositoryServiceImpl) repositoryService)
                .getDeployedProcessDefinition(sign.getProcessDefinitionId());
        // After the jump, check's first outgoing transition still leads to sign, so the jump did
        // not rewire the cached definition.
        assertEquals("sign", definition.findActivity("check").getOutgoingTransitions().get(0).getDestination().getId());
    }

}
