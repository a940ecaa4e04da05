/*
 * Runtime-retained marker for fields, parameters and local variables that carries a ModifierSet
 * meta-annotation naming only FINAL.
 */
package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.lang.model.element.Modifier;

@ModifierSet({Modifier.FINAL})
@Target({ElementType.FIELD,ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
@Retention(RetentionPolicy.RUNTIME)
public @interface FinalMarker {

}
