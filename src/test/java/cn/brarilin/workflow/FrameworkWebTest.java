package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import cn.brarilin.system.common.BaseRuningTimeException;
import cn.brarilin.system.controller.BaseController;
import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.system.web.Result;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

/**
 * The framework's web side over the real configuration: the action dispatcher reaching a
 * BaseController bean, column translation and paging in renderToOutput, business errors as JSON.
 * (TaskEntrustController is not used: it needs the data-access classes of another issue.)
 */
public class FrameworkWebTest extends WorkflowTestSupport {

    @Test
    public void anActionRendersTheStaffNameForAStaffIdColumn() throws Exception {
        jdbc.update("DELETE FROM HR_STAFF_INFO WHERE ID = ?", "webTest1");
        jdbc.update("INSERT INTO HR_STAFF_INFO (ID, NAME) VALUES (?, ?)", "webTest1", "张三");

        Map answer = answer(get("/action/actionProbe/handledBy").param("userId", "webTest1")
                .param("currentPage", "2").param("pageSize", "10"));
        assertEquals(true, answer.get("success"));
        assertEquals("张三", ((Map) answer.get("data")).get("HANDLE_USER"));
        assertEquals("1", ((Map) answer.get("data")).get("TYPE"));
        assertEquals(true, answer.get("isDivPage"));
        assertEquals(2, answer.get("currentPage"));
    }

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

        public String handledBy() {
            Map<String, String> row = new HashMap<String, String>();
            row.put("HANDLE_USER", (String) getRequestMap().get("userId"));
            row.put("TYPE", "1");
            renderToOutput(new Result(row), "HANDLE_USER:SQLKEY:HR_STAFF_INFO;TYPE:DICT:ACT_TASK_ENTRUST;");
            return null;
        }

        public String fail() {
            throw new BaseRuningTimeException("probe.failed", new String[]{"x"});
        }

        public String failWrapped() {
            throw new IllegalStateException("as the engine wraps listener errors", new BaseRuningTimeException(
                    "probe.failed", new String[]{"x"}));
        }

    }

}
