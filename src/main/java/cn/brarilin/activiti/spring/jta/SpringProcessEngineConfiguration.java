/*
 * Adds "DM DBMS" to Activiti's static database type mappings as oracle, so engines on that product
 * use oracle SQL.
 */
package cn.brarilin.activiti.spring.jta;

/**
 * @ClassName: SpringProcessEngineConfiguration
 * @Description: 扩展SpringProcessEngineConfiguration，将DM DBMS数据库类型按oracle识别
 */
public class SpringProcessEngineConfiguration extends org.activiti.spring.SpringProcessEngineConfiguration {

	static {
		databaseTypeMappings.setProperty("DM DBMS", "oracle");
	}

}
