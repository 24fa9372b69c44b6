package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends WorkflowTestSupport {

    @Test
    public void engineDeploysIntoTheSysuserSchema() {
        repositoryService.createDeployment().addClasspathResource("processes/startTest.bpmn20.xml").deploy();
        Integer count = jdbc.queryForObject(
                "SELECT COUNT(*) FROM SYSUSER.ACT_RE_PROCDEF WHERE KEY_ = ?", Integer.class, "startTest");
        assertEquals(Integer.valueOf(1), count);
    }

}
