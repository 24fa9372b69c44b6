/*
 * Activiti form type named "users" that turns a comma-separated form value into a list of user
 * strings.
 */
package cn.brarilin.workflow.activimpl.entity;

import java.util.Arrays;

import org.activiti.engine.form.AbstractFormType;

/**
 * 外部表单类用于在流程启动和任务开启时获取参数,然后赋值给任务指定用户
 */
public class UsersFormType extends AbstractFormType {

	private static final long serialVersionUID = 1112072705830523863L;
	
	/**
	 * 表单类型名称
	 */
	@Override
	public String getName() {
		return "users";
	}

	@Override
	public Object convertFormValueToModelValue(String propertyValue) {
		// Splitting "a,b" gives [a, b]; trailing empty pieces are dropped, and a null value
		// throws.
		String[] user = propertyValue.split(",");
		return Arrays.asList(user);
	}

	@Override
	public String convertModelValueToFormValue(Object modelValue) {
		return null;
	}

}
