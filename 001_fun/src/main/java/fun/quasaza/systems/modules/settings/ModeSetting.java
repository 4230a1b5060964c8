/*
 * Keeps exactly one choice from a fixed list of mode strings. validate replaces any value outside
 * the list with the default, so cycling, the index setter and deserialization can only land on
 * listed modes. Display text is looked up through ClientLanguage by owner module id, setting id
 * and mode.
 */
package fun.quasaza.systems.modules.settings;

import fun.quasaza.utils.system.ClientLanguage;

import java.util.Arrays;
import java.util.List;

/**
 * Single-select mode setting (dropdown / cycle).
 * Only one mode can be active at a time.
 */
public class ModeSetting extends Setting<String> {

    private final List<String> modes;

    public ModeSetting(String name, String id, String description, String defaultMode, String... modes) {
        super(name, id, description, defaultMode);
        this.modes = Arrays.asList(modes);
        // An empty mode list also fails here, which guarantees size() is non-zero for the modulo
        // in cycle.
        if (!this.modes.contains(defaultMode)) {
            throw new IllegalArgumentException("Default mode '" + defaultMode + "' not in modes list: " + this.modes);
        }
    }

    @Override
    protected String validate(String value) {
        // An unknown string, including one read from saved data, falls back to the default instead
        // of being rejected.
        return modes.contains(value) ? value : getDefaultValue();
    }

    /** Cycle to next mode */
    public void cycle() {
        // With modes [A, B, C] and C selected, index 2 becomes (2 + 1) % 3 = 0, giving A.
        int idx = modes.indexOf(get());
        set(modes.get((idx + 1) % modes.size()));
    }

    /** Cycle to previous mode */
    public void cycleBack() {
        // Adding size before the modulo avoids a negative index: from A, (0 − 1 + 3) % 3 = 2
        // selects C.
        int idx = modes.indexOf(get());
        set(modes.get((idx - 1 + modes.size()) % modes.size()));
    }

    /** Get current index */
    public int getIndex() {
        return modes.indexOf(get());
    }

    /** Set by index */
    public void setByIndex(int index) {
        // Out-of-range indices are ignored rather than clamped.
        if (index >= 0 && index < modes.size()) {
            set(modes.get(index));
        }
    }

    /** Check if a mode is selected */
    public boolean is(String mode) {
        // This comparison ignores case, unlike the case-sensitive list lookup in validate.
        return get().equalsIgnoreCase(mode);
    }

    public List<String> getModes() {
        return modes;
    }

    public String getDisplayValue() {
        return getDisplayMode(get());
    }

    public String getDisplayMode(String mode) {
        return ClientLanguage.modeValue(getOwnerModuleId(), getId(), mode);
    }

    @Override
    public Object serialize() {
        return get();
    }

    @Override
    public void deserialize(Object data) {
        if (data instanceof String s) set(s);
    }
}
