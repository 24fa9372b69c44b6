/*
 * Checks that a workflow's quick-menu values, read at start, can be replaced while running. A
 * to-do of configFlow first carries the name read at start, and getValues returns an empty map.
 * saveValues takes form parameters, and afterwards getValues returns exactly the three saved
 * values. The checker's to-do then shows the new name without a restart.
 */
package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/**
 * The quick menu of a workflow: read from dynaConfig/activitiQuickMenu/ at start, replaced at
 * once by the values saved through /workflow/config/saveValues.
 */
public class WorkflowConfigTest extends WorkflowTestSupport {

    @Test
    public void savedValuesReplaceTheQuickMenuReadAtStart() throws Exception {
        role("CF_CHECKERS", "cfChecker");
        deploy("configFlow");
        start("configFlow", "CF-1", "cfApplicant");
        MockHttpSession checker = signIn("cfChecker");
        // Before anything is saved, the to-do name is "Config flow", taken from what was read at
        // start.
        assertEquals("Config flow", todoName(checker));
        assertEquals(new HashMap(), answer(get("/workflow/config/getValues").param("workflowKey", "configFlow")).get("data"));

        // saveValues takes plain request parameters, not a JSON body, and workflow_key is itself
        // stored as one of the values.
        Map saved = answer(post("/workflow/config/saveValues").param("workflow_key", "configFlow")
                .param("workflow_name", "Config flow renamed").param("isMultiTask", "TRUE"));
        assertEquals(true, saved.get("success"));
        Map values = (Map) answer(get("/workflow/config/getValues").param("workflowKey", "configFlow")).get("data");
        assertEquals("Config flow renamed", values.get("workflow_name"));
        assertEquals("TRUE", values.get("isMultiTask"));
        // Three values: workflow_key, workflow_name and isMultiTask.
        assertEquals(3, values.size());
        assertEquals("Config flow renamed", todoName(checker));
    }

    private String todoName(MockHttpSession session) throws Exception {
        for (Object todo : (List) postJson("/workflowui/public/getAllTodos", session, "{}").get("data")) {
            if ("configFlow".equals(((Map) todo).get("PROCESS_ID"))) {
                return (String) ((Map) todo).get("TODO_NAME");
            }
        }
        return null;
    }

}
