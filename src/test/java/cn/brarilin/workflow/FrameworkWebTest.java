package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.controller.BaseController;

import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The framework's web side over the real configuration: business errors as JSON, also when
 * wrapped, and the action dispatcher serving BaseController beans only. (TaskEntrustTest takes the
 * dispatcher and renderToOutput through the module's own controller.)
 */
public class FrameworkWebTest extends WorkflowTestSupport {

    @Test
    public void aBusinessErrorAnswersItsKeyAlsoWhenWrapped() throws Exception {
        for (String action : new String[]{"fail", "failWrapped"}) {
            Map answer = answer(get("/action/actionProbe/" + action));
            assertEquals(false, answer.get("success"));
            assertEquals("probe.failed", answer.get("code"));
            assertEquals("probe.failed [x]", answer.get("info"));
        }
    }

    @Test
    public void onlyBaseControllerActionsAreServed() throws Exception {
        mvc.perform(get("/action/userInfoExtServiceImpl/toString")).andExpect(status().isNotFound());
        mvc.perform(get("/action/actionProbe/getClass")).andExpect(status().isNotFound());
    }

    /** A prototype BaseController bean the dispatcher serves. */
    @Component("actionProbe")
    @Scope("prototype")
    public static class ActionProbe extends BaseController {

        public String fail() {
            throw new BaseRuningTimeException("probe.failed", new String[]{"x"});
        }

        public String failWrapped() {
            throw new IllegalStateException("as the engine wraps listener errors", new BaseRuningTimeException(
                    "probe.failed", new String[]{"x"}));
        }

    }

}
