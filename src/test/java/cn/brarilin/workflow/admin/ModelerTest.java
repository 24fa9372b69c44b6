/*
 * Drives the modeler endpoints as a signed-in designer and checks the results in the Activiti
 * repository. One test follows a model from creation through its editor JSON, storage with an SVG,
 * release and listing. For that test editorJson builds the stored JSON from the test BPMN and
 * marks its "check" task, so the release must turn that mark into an attribute row. Another test
 * turns a deployed zip into a model and unpacks its export. The last releases an unknown model id
 * and expects the deployment count to stay the same.
 */
package cn.brarilin.workflow.admin;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.brarilin.system.util.JsonUtil;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.activiti.bpmn.converter.BpmnXMLConverter;
import org.activiti.bpmn.model.BpmnModel;
import org.activiti.editor.language.json.converter.BpmnJsonConverter;
import org.activiti.engine.repository.Model;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.impl.util.io.InputStreamSource;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The modeler's server side: models designed, saved, released, made from definitions, exported. */
public class ModelerTest extends AdminTestSupport {

    /**
     * Session of admDesigner, assigned anew by signInAdmin before every test.
     */
    private MockHttpSession admin;

    @Before
    public void signInAdmin() {
        admin = signIn("admDesigner");
    }

    /** The editor JSON of the test BPMN under {@code key}, its "check" task marked batchApprove. */
    private static String editorJson(String key) throws Exception {
        // Parses the BPMN text into a model with both converter flags off, then converts it to the
        // editor JSON that is later posted as json_xml.
        BpmnModel model = new BpmnXMLConverter().convertToBpmnModel(
                new InputStreamSource(new ByteArrayInputStream(bpmn(key).getBytes(UTF_8))), false, false);
        ObjectNode json = new BpmnJsonConverter().convertToJson(model);
        // Only top-level childShapes are visited. The shape whose resourceId is "check" gets
        // properties.attributedefinition.attribute.batchApprove = "TRUE"; every other shape stays
        // unchanged.
        for (JsonNode shape : json.get("childShapes")) {
            if ("check".equals(shape.get("resourceId").asText())) {
                ((ObjectNode) shape.get("properties")).putObject("attributedefinition").putObject("attribute")
                        .put("batchApprove", "TRUE");
            }
        }
        return json.toString();
    }

    @Test
    public void modelSavedAndReleasedBecomesADefinition() throws Exception {
        Map created = postJson("/workflow/newModel", admin, "{\"name\":\"Admin model\",\"key\":\"admModel\",\"describe\":\"test\"}");
        String modelId = (String) ((Map) created.get("data")).get("modelId");
        Map json = JsonUtil.getMapByJsonString(mvc.perform(get("/workflow/getModelJson").param("modelId", modelId)
                .session(admin)).andReturn().getResponse().getContentAsString());
        // A new model's editor JSON carries the key given at creation as process_id.
        assertEquals("admModel", ((Map) ((Map) json.get("model")).get("properties")).get("process_id"));
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\"><rect width=\"30\" height=\"10\"/></svg>";
        mvc.perform(post("/workflow/storageModel").param("modelId", modelId).param("name", "Admin model")
                .param("json_xml", editorJson("admModel")).param("svg_xml", svg).session(admin));
        // Storing the editor JSON and the SVG leaves the model at version 2.
        assertEquals(Integer.valueOf(2), repositoryService.getModel(modelId).getVersion());
        // The SVG is stored as an image whose first four bytes must be the PNG signature 0x89 'P'
        // 'N' 'G'. If fewer bytes come back, copyOf pads with zeros and the comparison fails.
        byte[] png = Arrays.copyOf(repositoryService.getModelEditorSourceExtra(modelId), 4);
        assertArrayEquals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, png);

        Map released = postJson("/workflow/releaseModel", admin, "{\"modelId\":\"" + modelId + "\"}");
        // Releasing answers the names of the models it released, here just this one.
        assertEquals(Collections.singletonList("Admin model"), released.get("data"));
        ProcessDefinition definition = repositoryService.createProcessDefinitionQuery().processDefinitionKey("admModel")
                .latestVersion().singleResult();
        // Released definitions carry tenant "-1", the tenant the other admin tests query with.
        assertEquals("-1", definition.getTenantId());
        // The batchApprove mark that editorJson added must come out as exactly one attribute row
        // of the new definition.
        List<Map<String, Object>> attributes = attributes(definition.getId());
        assertEquals(1, attributes.size());
        assertEquals("batchApprove", attributes.get(0).get("ACTION"));
        List models = (List) postJson("/workflow/getModelList", admin, "{}").get("data");
        assertTrue(models.stream().anyMatch(model -> modelId.equals(((Map) model).get("id"))));
    }

    @Test
    public void definitionMadeIntoAModelExportsWithItsAttributes() throws Exception {
        // The properties line "check&&selfUnAuth=TRUE" reads as task key, action and state, and
        // the export must keep it.
        String id = deployZip("admToModel", "check&&selfUnAuth=TRUE\n");
        postJson("/workflow/changeToModel", admin, "{\"processDefinitionId\":\"" + id + "\"}");
        // changeToModel stores the model under the definition's key. singleResult fails if that
        // key matches more than one model.
        Model model = repositoryService.createModelQuery().modelKey("admToModel").singleResult();
        Map<String, String> entries = unzip(mvc.perform(get("/workflow/exportProcessByModelId")
                .param("modelId", model.getId()).session(admin)).andReturn().getResponse().getContentAsByteArray());
        // The export must hold exactly these two entries, in this order, named after the model
        // key.
        assertEquals(Arrays.asList("admToModel.bpmn20.xml", "admToModel.properties"), Arrays.asList(entries.keySet().toArray()));
        assertTrue(entries.get("admToModel.bpmn20.xml").contains("name=\"Check\""));
        assertTrue(entries.get("admToModel.properties").contains("check&&selfUnAuth=TRUE"));
    }

    /** The module's answer to releasing a model that does not exist: the request fails, nothing is deployed. */
    @Test
    public void modelThatDoesNotExistIsNotReleased() {
        long deployments = repositoryService.createDeploymentQuery().count();
        // Any exception type satisfies assertThrows here. The deployment count taken before the
        // call must be unchanged after it.
        assertThrows(Exception.class, () -> postJson("/workflow/releaseModel", admin, "{\"modelId\":\"adm-no-such-model\"}"));
        assertEquals(deployments, repositoryService.createDeploymentQuery().count());
    }

}
