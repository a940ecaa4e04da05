/*
 * Annotation for annotation types that lists the Kotlin targets they may be placed on; it is kept
 * at runtime, shows in javadoc and is applied to itself.
 */
package app.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

/**
 * Documented：表示使用该注解修饰的注解将被包含在javadoc中
 * Retention：用于指定被修饰的注解的Retention，即保留时长
 * Target：用于指定被修饰的注解的使用范围（可以修饰哪些程序单元）
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@ClassTargetMarker
@TargetAnnotation(allowedTargets = { AnnotationTarget.ANNOTATION_CLASS })
public @interface TargetAnnotation {
    // Required, with no default value; an empty array still compiles.
    AnnotationTarget[] allowedTargets();
}
