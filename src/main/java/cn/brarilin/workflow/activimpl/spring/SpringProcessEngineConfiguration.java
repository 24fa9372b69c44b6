/*
 * Treats the JDBC product name "DM DBMS" as Activiti's oracle database type.
 */
package cn.brarilin.workflow.activimpl.spring;

public class SpringProcessEngineConfiguration extends org.activiti.spring.SpringProcessEngineConfiguration {

    static {
        databaseTypeMappings.setProperty("DM DBMS", "oracle");
    }

}
