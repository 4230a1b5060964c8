/*
 * Runtime-retained class annotation that Module's constructor and ModuleManager.register read by
 * reflection. Name, id and category are required; description and enabledByDefault are optional.
 */
package fun.quasaza.systems.modules.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Register {

    String name();

    String id();

    String description() default "";

    Category category();

    boolean enabledByDefault() default false;
}
