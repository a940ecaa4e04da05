/*
 * Meta-annotation for annotation types, holding a required Modifier array; FinalMarker and
 * ModifierCheck use it to name the modifiers they stand for.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

/**
 * 修饰符集合
 * */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.CLASS)
@Documented
public @interface ModifierSet {
    Modifier[] value();
}
