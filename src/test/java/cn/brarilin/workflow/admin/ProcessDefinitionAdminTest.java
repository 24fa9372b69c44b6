package cn.brarilin.workflow.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/** Deploying zips, managing the deployed definitions and exporting them (jobs J1, J3, J4). */
public class ProcessDefinitionAdminTest extends AdminTestSupport {

    private MockHttpSession admin;

    @Before
    public void signInAdmin() {
        admin = signIn("i9Admin");
    }

    private List<Object> field(Map answer, String name) {
        List<Object> values = new ArrayList<>();
        for (Object row : (List) answer.get("data")) {
            values.add(((Map) row).get(name));
        }
        return values;
    }

    private List<Object> versions(String key) throws Exception {
        return field(postJson("/workflow/process/getHistoryVersions", admin,
                "{\"workKey\":\"" + key + "\",\"tenantId\":\"-1\"}"), "id");
    }

    @Test
    public void deployedZipShowsUpInShowAllProcessDefs() throws Exception {
        String id = deployZip("i9Deploy", "check&&batchApprove=TRUE\n");
        assertEquals(Collections.singletonList(row("check", "batchApprove", "TRUE")), attributes(id));
        Map answer = postJson("/workflow/process/showAllProcessDefs", admin, "{}");
        assertTrue(field(answer, "id").contains(id));
    }

    /** The module's answer to a zip without a BPMN: success, no definition, nothing deployed. */
    @Test
    public void zipWithoutBpmnDeploysNothing() throws Exception {
        long deployments = repositoryService.createDeploymentQuery().count();
        assertEquals(Collections.emptyList(), upload(zip("readme.txt", "no process here")));
        assertEquals(deployments, repositoryService.createDeploymentQuery().count());
    }

    @Test
    public void recoveredVersionIsTheNewestAgain() throws Exception {
        String first = deployZip("i9Recover", "check&&jointly=TRUE\n");
        String second = (String) upload(zip("i9Recover.bpmn20.xml", bpmn("i9Recover"))).get(0).get("processDefinitionId");
        Map answer = postJson("/workflow/process/recoverVersion", admin, "{\"processDefinitionId\":\"" + first + "\"}");
        assertEquals(first, ((Map) answer.get("data")).get("processDefinitionId"));
        List<Object> ids = versions("i9Recover");
        assertEquals(Arrays.asList(second, first), ids.subList(1, 3));
        assertEquals(Collections.singletonList(row("check", "jointly", "TRUE")), attributes((String) ids.get(0)));
    }

    @Test
    public void deploymentsAreDeleted() throws Exception {
        String first = deployZip("i9Delete", "check&&autoApprove=TRUE\n");
        String second = deployZip("i9Delete", "check&&autoApprove=TRUE\n");
        String third = deployZip("i9Delete", "check&&autoApprove=TRUE\n");
        mvc.perform(get("/workflow/process/delDeployment").param("processDefinitionId", third)
                .param("deploymentId", repositoryService.getProcessDefinition(third).getDeploymentId()).session(admin));
        postJson("/workflow/deploy/delDeployment", admin, "{\"processDefinitionId\":\"" + second
                + "\",\"deploymentId\":\"" + repositoryService.getProcessDefinition(second).getDeploymentId() + "\"}");
        assertEquals(Collections.singletonList(first), versions("i9Delete"));
        assertEquals(Collections.emptyList(), attributes(third));
        mvc.perform(get("/workflow/process/delAllDeployments").param("workKey", "i9Delete").param("tenantId", "-1").session(admin));
        assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionKey("i9Delete").count());
    }

    @Test
    public void exportedZipHoldsTheBpmnAndItsProperties() throws Exception {
        String id = deployZip("i9Export", "check&&choosePeople=TRUE\n");
        MockHttpServletResponse response = mvc.perform(get("/workflow/process/exportFlow")
                .param("processDefinitionId", id).param("processDefinitionKey", "i9Export").session(admin))
                .andReturn().getResponse();
        Map<String, String> entries = unzip(response.getContentAsByteArray());
        assertEquals(Arrays.asList("i9Export.bpmn20.xml", "i9Export.properties"), new ArrayList<>(entries.keySet()));
        assertTrue(entries.get("i9Export.bpmn20.xml").contains("id=\"i9Export\""));
        assertTrue(entries.get("i9Export.properties").contains("check&&choosePeople=TRUE"));
        File[] zips = new File("target/test-classes/webroot/download").listFiles((dir, name) -> name.endsWith("i9Export.zip"));
        assertTrue(zips.length > 0);
        entries = unzip(mvc.perform(get("/workflow/process/exportAllProcesses").session(admin))
                .andReturn().getResponse().getContentAsByteArray());
        assertTrue(entries.containsKey("i9Export.bpmn20.xml"));
    }

    private static Map<String, Object> row(String taskDefKey, String action, String state) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TAKS_DEF_KEY", taskDefKey);
        row.put("ACTION", action);
        row.put("STATE", state);
        return row;
    }

}
