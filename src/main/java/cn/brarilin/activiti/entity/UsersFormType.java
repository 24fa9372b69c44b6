/*
 * Activiti form type named "users" that turns a comma-separated form value into a list of strings.
 */
package cn.brarilin.activiti.entity;

import java.util.Arrays;

import org.activiti.engine.form.AbstractFormType;

public class UsersFormType extends AbstractFormType {

    @Override
    public String getName() {
        return "users";
    }

    // Form value is a comma-separated list of users
    public Object convertFormValueToModelValue(String propertyValue) {
        // No trimming is done: "a, b" gives ["a", " b"].
        String[] user = propertyValue.split(",");
        return Arrays.asList(user);

    }

    public String convertModelValueToFormValue(Object modelValue) {
        return null;
    }
}
