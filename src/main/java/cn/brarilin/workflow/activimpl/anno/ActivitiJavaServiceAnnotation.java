/*
 * Declares an annotation that is kept at runtime, so reflection can read it, and that can be
 * placed on types and fields; both string members default to empty.
 */
package cn.brarilin.workflow.activimpl.anno;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * JavaServiceTask注解
 *
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface ActivitiJavaServiceAnnotation {
    String className() default "";

    String fieldName() default "";
}
