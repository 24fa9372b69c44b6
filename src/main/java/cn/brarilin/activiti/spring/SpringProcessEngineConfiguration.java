package cn.brarilin.activiti.spring;

/**
* @ClassName: SpringProcessEngineConfiguration
* @Description: 扩展SpringProcessEngineConfiguration
*
*/
public class SpringProcessEngineConfiguration extends org.activiti.spring.SpringProcessEngineConfiguration {


}
