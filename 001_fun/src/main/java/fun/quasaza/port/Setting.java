/*
 * Base for settings: a name plus a visibility supplier that reports false unless replaced.
 */
package fun.quasaza.port;

import java.util.function.Supplier;

public class Setting {
    public String name;
    public Supplier<Boolean> visibilityCondition = () -> false;
}
