/*
 * Runtime-retained annotation on API method parameters, giving the name shown to scripts, whether
 * it may be omitted, and optional text.
 */
package eu.zenladex.grapher.scripting.api.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface ApiParam {
  
  // Has no default, so every annotated parameter must state a name.
  String name();
  
  boolean optional() default false;
  
  String doc() default "";
  
}
