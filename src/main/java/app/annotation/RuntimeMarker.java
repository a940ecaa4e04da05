package app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationTarget;

/**
 * 主要修饰注解类，注解类动态保留（RetentionPolicy.RUNTIME）
 * 将 allowedTargets 限制为了 AnnotationTarget.ANNOTATION_CLASS，就是只能使用在注解类上。
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.ANNOTATION_TYPE)
@TargetAnnotation(allowedTargets = { AnnotationTarget.ANNOTATION_CLASS })
public @interface RuntimeMarker {
}
