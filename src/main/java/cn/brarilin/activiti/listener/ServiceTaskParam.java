package cn.brarilin.activiti.listener;

import org.activiti.engine.delegate.Expression;

/**
 * activiti 执行类参数
 */
public interface ServiceTaskParam extends Expression {

}
