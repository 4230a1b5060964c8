/*
 * Base for switchable features. enabled is a public flag, and toggle flips it through onEnable or
 * onDisable, so a subclass that overrides those hooks runs on each flip. addSettings collects the
 * non-null Setting values.
 */
package fun.quasaza.port.api;

import com.google.gson.JsonObject;

import fun.quasaza.port.Setting;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

public class Module {
    /**
     * Resolved once, when Module is first loaded, so every module shares the same class_310.
     */
    public static final class_310 CLIENT = class_310.method_1551();
    public boolean enabled;

    private final List<Setting> settings = new ArrayList<>();

    protected final void addSettings(Setting[] values) {
        if (values == null) return;
        for (Setting value : values) {
            if (value != null) {
                settings.add(value);
            }
        }
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect this module.
     */
    public List<Setting> getAllSettings() {
        return settings;
    }

    public void onEnable() {
        enabled = true;
    }

    public void onDisable() {
        enabled = false;
    }

    public void toggle() {
        if (enabled) {
            onDisable();
        } else {
            onEnable();
        }
    }

    /**
     * Empty by default, so a module that does not override it ignores the JSON.
     */
    public void loadFromJson(JsonObject jsonObject) {
    }
}
