/*
 * Setting that holds one chosen string from a fixed list of options, with a case-insensitive
 * check.
 */
package fun.quasaza.port;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class ModeSetting extends Setting {
    public final List<String> options;
    public String value;

    public ModeSetting(String name, String value, String... options) {
        this.name = name;
        this.options = Arrays.asList(options);
        // An initial value not in the list falls back to the first option; with no options at all,
        // getFirst throws NoSuchElementException.
        this.value = this.options.contains(value) ? value : this.options.getFirst();
    }

    public String getValue() {
        return value;
    }

    /**
     * Case is ignored, so is("fast") matches a value of "Fast".
     */
    public boolean is(String value) {
        return this.value.equalsIgnoreCase(value);
    }

    public ModeSetting setVisibilityCondition(Supplier<Boolean> condition) {
        this.visibilityCondition = condition;
        return this;
    }
}
