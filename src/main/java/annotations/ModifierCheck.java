/*
 * Method marker carrying a ModifierSet meta-annotation that names PUBLIC, PRIVATE, STATIC and
 * FINAL; it is stored in class files, not at runtime, and shown in docs.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

@ModifierSet({Modifier.PUBLIC, Modifier.PRIVATE, Modifier.STATIC, Modifier.FINAL})
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
@Documented
public @interface ModifierCheck {

}
