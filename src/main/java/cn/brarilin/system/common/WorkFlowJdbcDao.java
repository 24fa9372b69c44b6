package cn.brarilin.system.common;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * JDBC access of the workflow module, on the data source the process engine uses.
 */
public class WorkFlowJdbcDao extends JdbcTemplate {

    public WorkFlowJdbcDao(DataSource dataSource) {
        super(dataSource);
    }

}
