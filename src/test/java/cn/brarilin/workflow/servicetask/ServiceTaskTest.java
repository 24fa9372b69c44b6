/*
 * Tests a service task extending ActivitiServiceTask in two ways: one test deploys and starts
 * serviceTaskFlow under business key ST-1 and reads back the STAMP variable the task wrote. The
 * other queries /workflow/getJavaServiceAnnotation and checks the entry for StampServiceTask.
 */
package cn.brarilin.workflow.servicetask;

import static org.junit.Assert.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import cn.brarilin.workflow.WorkflowTestSupport;

import java.util.List;
import java.util.Map;

import org.activiti.engine.RuntimeService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * A serviceTask whose class extends ActivitiServiceTask, and the list of such beans for the modeler.
 */
public class ServiceTaskTest extends WorkflowTestSupport {

    @Autowired
    private RuntimeService runtimeService;

    @Test
    public void aServiceTaskRunsWithItsField() throws Exception {
        role("ST_CHECKERS", "stChecker");
        deploy("serviceTaskFlow");
        start("serviceTaskFlow", "ST-1", "stApplicant");
        String instanceId = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey("ST-1")
                .singleResult().getId();
        // StampServiceTask joins its evaluated field, the work key and the business key with
        // slashes, giving this three-part value.
        assertEquals("seen by stApplicant/serviceTaskFlow/ST-1", runtimeService.getVariable(instanceId, "STAMP"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void serviceTaskBeansAreListedWithTheirAnnotatedFields() throws Exception {
        Map stamp = null;
        for (Map define : (List<Map>) answer(get("/workflow/getJavaServiceAnnotation")).get("data")) {
            if (StampServiceTask.class.getName().equals(define.get("CLASS_PATH"))) {
                stamp = define;
            }
        }
        assertEquals("Stamp", stamp.get("CLASS_SHOW"));
        // Only the first listed field is checked.
        Map field = (Map) ((List) stamp.get("CLASS_FIELDS")).get(0);
        assertEquals("stamp", field.get("FIELD_NAME"));
        assertEquals("Stamp text", field.get("FIELD_SHOW"));
    }

}
