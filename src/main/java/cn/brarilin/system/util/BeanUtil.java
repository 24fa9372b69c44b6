package cn.brarilin.system.util;

import java.beans.PropertyDescriptor;
import java.beans.PropertyEditorSupport;
import java.util.Date;
import java.util.Map;

import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeansException;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * Copies values into a bean by property name, from a Map (its keys) or from another bean (its
 * readable properties). Text goes into Date properties through {@link DateUtil#parasDate}, into
 * other types through Spring's default conversions. A source property whose getter fails (such
 * as an engine entity's lazy getter outside a command context) is left out.
 */
public class BeanUtil {

    public static void copyProperties(Object dest, Object src) {
        BeanWrapper target = PropertyAccessorFactory.forBeanPropertyAccess(dest);
        target.registerCustomEditor(Date.class, new PropertyEditorSupport() {
            @Override
            public void setAsText(String text) {
                setValue(DateUtil.parasDate(text));
            }
        });
        BeanWrapper source = src instanceof Map ? null : PropertyAccessorFactory.forBeanPropertyAccess(src);
        for (PropertyDescriptor property : target.getPropertyDescriptors()) {
            String name = property.getName();
            if (!target.isWritableProperty(name)) {
                continue;
            }
            if (source == null && ((Map) src).containsKey(name)) {
                target.setPropertyValue(name, ((Map) src).get(name));
            } else if (source != null && source.isReadableProperty(name)) {
                Object value;
                try {
                    value = source.getPropertyValue(name);
                } catch (BeansException e) {
                    continue;
                }
                target.setPropertyValue(name, value);
            }
        }
    }

}
