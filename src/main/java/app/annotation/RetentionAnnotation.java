/*
 * Annotation for annotation types only, carrying a Kotlin retention setting that stays readable at
 * runtime through reflection.
 */
package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * 指定被其修饰的注解的保留时长，默认 RUNTIME
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@TargetAnnotation(allowedTargets = { AnnotationTarget.ANNOTATION_CLASS })
public @interface RetentionAnnotation {
    // Retention to apply; when omitted it is RUNTIME.
    AnnotationRetention value() default AnnotationRetention.RUNTIME;
}
