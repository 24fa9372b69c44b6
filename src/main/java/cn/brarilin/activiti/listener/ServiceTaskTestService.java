/*
 * A sample service-task step that evaluates its test expression against the current execution,
 * then sets the process variable TEST_PARAM to TRUE.
 */
package cn.brarilin.activiti.listener;

import cn.brarilin.workflow.activimpl.anno.ActivitiJavaServiceAnnotation;

import org.activiti.engine.delegate.Expression;
import org.springframework.stereotype.Service;

/**
 * 系统服务服务节点--- 实现类
 */
@ActivitiJavaServiceAnnotation(className = "测试", fieldName = "")
@Service
public class ServiceTaskTestService extends ActivitiServiceTask {

  @ActivitiJavaServiceAnnotation(fieldName = "测试参数1", className = "")
  private Expression test;

  @Override
  public void doAction(String workKey, String businessKey) {
    // 设置流程变量
    test.getValue(getExecution());
    setVariable("TEST_PARAM", "TRUE");
  }
}
