/*
 * Tests the admin endpoints for deployed definitions while signed in as admAdmin. Definitions are
 * deployed as zips through deployZip or upload, each with a properties text. Lines such as
 * "check&&batchApprove=TRUE" become attribute rows of task key, action and state, which are
 * compared against row. Listing, version history (through versions), recovery, deletion and export
 * are then checked against the repository, the attribute rows and the unzipped export. Each test
 * uses its own process key, so their version lists stay apart.
 */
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

/** Deploying zips, managing the deployed definitions and exporting them. */
public class ProcessDefinitionAdminTest extends AdminTestSupport {

    /**
     * Session of admAdmin, assigned anew by signInAdmin before every test.
     */
    private MockHttpSession admin;

    @Before
    public void signInAdmin() {
        admin = signIn("admAdmin");
    }

    /**
     * Collects the named member of each row in the answer's "data" list, in the list's order; a
     * row without that member adds null.
     */
    private List<Object> field(Map answer, String name) {
        List<Object> values = new ArrayList<>();
        for (Object row : (List) answer.get("data")) {
            values.add(((Map) row).get(name));
        }
        return values;
    }

    /**
     * History versions of a key in tenant "-1", as ids in the server's order, which the recovery
     * test shows to be newest first.
     */
    private List<Object> versions(String key) throws Exception {
        return field(postJson("/workflow/process/getHistoryVersions", admin,
                "{\"workKey\":\"" + key + "\",\"tenantId\":\"-1\"}"), "id");
    }

    @Test
    public void deployedZipShowsUpInShowAllProcessDefs() throws Exception {
        String id = deployZip("admDeploy", "check&&batchApprove=TRUE\n");
        // The single properties line yields exactly one attribute row: task "check", action
        // "batchApprove", state "TRUE".
        assertEquals(Collections.singletonList(row("check", "batchApprove", "TRUE")), attributes(id));
        Map answer = postJson("/workflow/process/showAllProcessDefs", admin, "{}");
        assertTrue(field(answer, "id").contains(id));
    }

    /** The module's answer to a zip without a BPMN: success, no definition, nothing deployed. */
    @Test
    public void zipWithoutBpmnDeploysNothing() throws Exception {
        long deployments = repositoryService.createDeploymentQuery().count();
        // A zip holding only a text file uploads to an empty result list.
        assertEquals(Collections.emptyList(), upload(zip("readme.txt", "no process here")));
        assertEquals(deployments, repositoryService.createDeploymentQuery().count());
    }

    @Test
    public void recoveredVersionIsTheNewestAgain() throws Exception {
        String first = deployZip("admRecover", "check&&jointly=TRUE\n");
        // A second version without a properties entry. upload answers one map per deployed
        // definition, and the processDefinitionId is taken from the first map.
        String second = (String) upload(zip("admRecover.bpmn20.xml", bpmn("admRecover"))).get(0).get("processDefinitionId");
        Map answer = postJson("/workflow/process/recoverVersion", admin, "{\"processDefinitionId\":\"" + first + "\"}");
        assertEquals(first, ((Map) answer.get("data")).get("processDefinitionId"));
        // The recovered copy comes first, then second, then first. The copy must carry first's
        // "jointly" row even though second had no properties.
        List<Object> ids = versions("admRecover");
        assertEquals(Arrays.asList(second, first), ids.subList(1, 3));
        assertEquals(Collections.singletonList(row("check", "jointly", "TRUE")), attributes((String) ids.get(0)));
    }

    @Test
    public void deploymentsAreDeleted() throws Exception {
        String first = deployZip("admDelete", "check&&autoApprove=TRUE\n");
        String second = deployZip("admDelete", "check&&autoApprove=TRUE\n");
        String third = deployZip("admDelete", "check&&autoApprove=TRUE\n");
        // The third deployment is deleted through the GET endpoint and the second through the POST
        // one, so both routes are covered; only first remains afterwards.
        mvc.perform(get("/workflow/process/delDeployment").param("processDefinitionId", third)
                .param("deploymentId", repositoryService.getProcessDefinition(third).getDeploymentId()).session(admin));
        postJson("/workflow/deploy/delDeployment", admin, "{\"processDefinitionId\":\"" + second
                + "\",\"deploymentId\":\"" + repositoryService.getProcessDefinition(second).getDeploymentId() + "\"}");
        assertEquals(Collections.singletonList(first), versions("admDelete"));
        // Deleting a deployment also leaves no attribute rows for its definition.
        assertEquals(Collections.emptyList(), attributes(third));
        // Deleting all deployments of the key in tenant "-1" leaves no definition with that key.
        mvc.perform(get("/workflow/process/delAllDeployments").param("workKey", "admDelete").param("tenantId", "-1").session(admin));
        assertEquals(0, repositoryService.createProcessDefinitionQuery().processDefinitionKey("admDelete").count());
    }

    @Test
    public void exportedZipHoldsTheBpmnAndItsProperties() throws Exception {
        String id = deployZip("admExport", "check&&choosePeople=TRUE\n");
        MockHttpServletResponse response = mvc.perform(get("/workflow/process/exportFlow")
                .param("processDefinitionId", id).param("processDefinitionKey", "admExport").session(admin))
                .andReturn().getResponse();
        Map<String, String> entries = unzip(response.getContentAsByteArray());
        // The export holds just the BPMN and properties entries, in that order.
        assertEquals(Arrays.asList("admExport.bpmn20.xml", "admExport.properties"), new ArrayList<>(entries.keySet()));
        assertTrue(entries.get("admExport.bpmn20.xml").contains("id=\"admExport\""));
        assertTrue(entries.get("admExport.properties").contains("check&&choosePeople=TRUE"));
        // Exporting also leaves a zip in the test web root's download directory whose name ends
        // with the key.
        File[] zips = new File("target/test-classes/webroot/download").listFiles((dir, name) -> name.endsWith("admExport.zip"));
        assertTrue(zips.length > 0);
        // The export of all processes includes this definition's BPMN among its entries.
        entries = unzip(mvc.perform(get("/workflow/process/exportAllProcesses").session(admin))
                .andReturn().getResponse().getContentAsByteArray());
        assertTrue(entries.containsKey("admExport.bpmn20.xml"));
    }

    /**
     * Expected attribute row, compared with attributes() by map equality. These keys must
     * therefore match the returned column names exactly; insertion order only shapes the failure
     * message.
     */
    private static Map<String, Object> row(String taskDefKey, String action, String state) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("TAKS_DEF_KEY", taskDefKey);
        row.put("ACTION", action);
        row.put("STATE", state);
        return row;
    }

}
