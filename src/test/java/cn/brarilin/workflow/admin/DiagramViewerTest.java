/*
 * Checks the diagram viewer endpoints against the "adminFlow" definition through MockMvc. The
 * layout and highlight endpoints answer JSONP, so jsonp strips the "show(...)" wrapper before the
 * JSON is read as a map. The business-key lookup and the running-instance query answer plain JSON
 * through postJson and answer. Each test deploys "adminFlow" itself, and the highlight test starts
 * an instance first, because highlights and the running-instance lookups need one.
 */
package cn.brarilin.workflow.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.brarilin.system.util.JsonUtil;
import cn.brarilin.workflow.WorkflowTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.runtime.ProcessInstance;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.web.servlet.RequestBuilder;

/** The diagram viewer's data and the running instance of a definition. */
public class DiagramViewerTest extends WorkflowTestSupport {

    /**
     * Engine runtime service, used only to find the instance started under a business key so that
     * the answers can be compared with its ids.
     */
    @Autowired
    private RuntimeService runtimeService;

    /** The JSON inside the JSONP answer {@code show(...)}. */
    private Map jsonp(RequestBuilder request) throws Exception {
        String text = mvc.perform(request).andReturn().getResponse().getContentAsString();
        // Every JSONP call here passes callback "show", so the body must begin with those five
        // characters. substring(5, length - 1) then drops them and the closing parenthesis, so
        // "show({\"a\":1})" gives "{\"a\":1}".
        assertEquals("show(", text.substring(0, 5));
        return JsonUtil.getMapByJsonString(text.substring(5, text.length() - 1));
    }

    @Test
    public void diagramNamesTheActivitiesOfTheProcess() throws Exception {
        deploy("adminFlow");
        String id = repositoryService.createProcessDefinitionQuery().processDefinitionKey("adminFlow").latestVersion()
                .singleResult().getId();
        Map layout = jsonp(get("/workflow/diagram/getDiagramLayoutByProcessDefId").param("processDefinitionId", id)
                .param("callback", "show"));
        List<String> activities = new ArrayList<>();
        for (Object activity : (List) layout.get("activities")) {
            activities.add((String) ((Map) activity).get("activityId"));
        }
        // The order of the layout's activities is not asserted, so the ids are sorted and compared
        // with an alphabetical list of the four activities.
        Collections.sort(activities);
        assertEquals(Arrays.asList("apply", "check", "end", "start"), activities);
        layout = jsonp(get("/workflow/diagram/getDiagramLayoutByProcessDefKey").param("processDefinitionKey", "adminFlow")
                .param("callback", "show"));
        // Asked by key, the endpoint must describe the same latest version whose id was looked up
        // above and used for the request by definition id.
        assertEquals(id, ((Map) layout.get("processDefinition")).get("id"));
    }

    @Test
    public void runningInstanceIsHighlightedAndFoundByBusinessKey() throws Exception {
        deploy("adminFlow");
        role("ADMIN_CHECKERS", "admChecker");
        start("adminFlow", "ADM-DIAGRAM-1", "admApplicant");
        ProcessInstance instance = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey("ADM-DIAGRAM-1")
                .singleResult();
        Map highlights = jsonp(get("/workflow/diagram/getHighlights").param("processInstanceId", instance.getId())
                .param("callback", "show"));
        // Right after the start the only active activity is "check", so it alone is highlighted.
        assertEquals(Collections.singletonList("check"), highlights.get("activities"));
        // The lookup runs as admViewer and answers both ids under "data"; they must match the
        // instance found through the runtime service.
        Map found = (Map) postJson("/workflow/diagram/getProcessDefinitionIdAndInstanceIdByBusinessKey", signIn("admViewer"),
                "{\"processKey\":\"adminFlow\",\"businessKey\":\"ADM-DIAGRAM-1\"}").get("data");
        assertEquals(instance.getId(), found.get("processInstanceId"));
        assertEquals(instance.getProcessDefinitionId(), found.get("processDefinitionId"));
        Map running = answer(get("/workflow/process/getProcessInstance").param("processDefinitionId", instance.getProcessDefinitionId()));
        assertEquals("ADM-DIAGRAM-1", ((Map) ((Map) running.get("data")).get("ProcessInstance")).get("businessKey"));
        // with a second running instance the definition still answers one of them
        start("adminFlow", "ADM-DIAGRAM-2", "admApplicant");
        running = answer(get("/workflow/process/getProcessInstance").param("processDefinitionId", instance.getProcessDefinitionId()));
        // The assertion stops at the answer being a map, so it holds whichever of the two
        // instances comes back.
        assertTrue(((Map) running.get("data")).get("ProcessInstance") instanceof Map);
    }

}
