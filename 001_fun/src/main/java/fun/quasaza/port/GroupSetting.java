/*
 * Setting that groups several boolean options under one name. It holds an expanded flag and an
 * Animation object for its display, and answers whether an option is on, looked up by name or by
 * position.
 */
package fun.quasaza.port;

import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

public class GroupSetting extends Setting {
    public final List<BooleanSetting> options;
    public boolean expanded;
    public final Animation animation = new Animation();

    public GroupSetting(String name, BooleanSetting... options) {
        this.name = name;
        // Arrays.asList gives a fixed-size list, so options cannot be added or removed after
        // construction.
        this.options = Arrays.asList(options);
    }

    /**
     * True only if some option with exactly this name is enabled; an unknown name gives false, not
     * an error.
     */
    public boolean isEnabled(String name) {
        return options.stream().anyMatch(option -> option.name.equals(name) && option.isEnabled());
    }

    /**
     * Out-of-range indexes, negatives included, return false instead of throwing.
     */
    public boolean isEnabled(int index) {
        return index >= 0 && index < options.size() && options.get(index).isEnabled();
    }

    public GroupSetting visibleWhen(Supplier<Boolean> condition) {
        visibilityCondition = condition;
        return this;
    }
}
