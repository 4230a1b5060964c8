/*
 * Keeps any subset of a fixed option list in a LinkedHashSet, so selection order is kept; validate
 * drops anything not in the list on every set. toggle builds a changed copy, and persistence uses
 * a comma-joined string.
 */
package fun.quasaza.systems.modules.settings;

import fun.quasaza.utils.system.ClientLanguage;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Multi-select dropdown setting.
 * Multiple options can be selected simultaneously.
 */
public class SelectSetting extends Setting<Set<String>> {

    private final List<String> options;

    public SelectSetting(String name, String id, String description,
                         Set<String> defaultSelected, String... options) {
        // The defaults are copied but not validated, and a null set would fail in the
        // LinkedHashSet copy constructor.
        super(name, id, description, new LinkedHashSet<>(defaultSelected));
        this.options = Arrays.asList(options);
    }

    public SelectSetting(String name, String id, Set<String> defaultSelected, String... options) {
        this(name, id, "", defaultSelected, options);
    }

    @Override
    protected Set<String> validate(Set<String> value) {
        Set<String> valid = new LinkedHashSet<>();
        // Unknown entries are dropped silently and duplicates collapse, so options [x, y] with
        // input {y, z} give {y}.
        for (String s : value) {
            if (options.contains(s)) valid.add(s);
        }
        return valid;
    }

    /** Toggle an option */
    public void toggle(String option) {
        // The copy is changed so the old set stays intact for the change comparison in set.
        Set<String> copy = new LinkedHashSet<>(get());
        if (copy.contains(option)) {
            copy.remove(option);
        } else {
            copy.add(option);
        }
        set(copy);
    }

    /** Check if option is selected */
    public boolean isSelected(String option) {
        return get().contains(option);
    }

    /** Get all available options */
    public List<String> getOptions() {
        return options;
    }

    /** Get display name for an option */
    public String getDisplayOption(String option) {
        return ClientLanguage.modeValue(getOwnerModuleId(), getId(), option);
    }

    @Override
    public Object serialize() {
        return String.join(",", get());
    }

    @Override
    public void deserialize(Object data) {
        if (data instanceof String s) {
            // Pieces are not trimmed, so "x, y" yields " y", which validate then drops; an empty
            // string clears the selection.
            if (s.isEmpty()) {
                set(new LinkedHashSet<>());
            } else {
                set(new LinkedHashSet<>(Arrays.asList(s.split(","))));
            }
        }
    }
}
