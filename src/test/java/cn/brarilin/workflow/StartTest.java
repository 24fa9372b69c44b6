package cn.brarilin.workflow;

import static org.junit.Assert.assertEquals;

import org.activiti.engine.RepositoryService;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

import javax.sql.DataSource;

public class StartTest extends WorkflowTestSupport {

    @Autowired
    private RepositoryService repositoryService;

    @Autowired
    private DataSource dataSource;

    @Test
    public void engineDeploysIntoTheSysuserSchema() {
        repositoryService.createDeployment().addClasspathResource("processes/startTest.bpmn20.xml").deploy();
        Integer count = new JdbcTemplate(dataSource).queryForObject(
                "SELECT COUNT(*) FROM SYSUSER.ACT_RE_PROCDEF WHERE KEY_ = ?", Integer.class, "startTest");
        assertEquals(Integer.valueOf(1), count);
    }

}
