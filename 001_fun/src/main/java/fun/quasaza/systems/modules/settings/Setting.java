/*
 * Base for all module settings. It holds a current and a default value and routes every change
 * through validate. Listeners are notified when the validated result differs from the old value by
 * equals. Localized names and descriptions come from ClientLanguage, keyed by the owner module id.
 * Subclasses define serialize and deserialize, and those shown call set from deserialize, so
 * loaded data is validated like user input.
 */
package fun.quasaza.systems.modules.settings;

import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public abstract class Setting<T> {
    private final String name;
    private final String id;
    private final String description;
    private T value;
    private final T defaultValue;
    private String ownerModuleId = "";
    /**
     * Visible by default until visibleWhen replaces the condition.
     */
    private BooleanSupplier visibility = () -> true;
    private final List<SettingChangeListener<T>> listeners = new ArrayList<>();

    public Setting(String name, String id, String description, T defaultValue) {
        this.name = name;
        this.id = id;
        this.description = description;
        // The initial value skips validate, so subclass checks first apply on the first set or
        // reset.
        this.value = defaultValue;
        this.defaultValue = defaultValue;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        T old = this.value;
        // validate must return a non-null value, since equals is called on the result.
        this.value = validate(value);
        // Listeners fire only on an actual change, in the order they were added, and receive the
        // old value and the validated new one.
        if (!this.value.equals(old)) {
            for (SettingChangeListener<T> listener : listeners) {
                listener.onChange(old, this.value);
            }
        }
    }

    /**
     * Validate/clamp value before setting. Override in subclasses.
     */
    protected T validate(T value) {
        return value;
    }

    /**
     * Going through set means a reset is validated and notifies listeners like any other change.
     */
    public void reset() {
        set(defaultValue);
    }

    public String getName() {
        // The owner id is empty until setOwnerModuleId is called.
        return ClientLanguage.settingName(ownerModuleId, id, name);
    }

    public String getRawName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return ClientLanguage.settingDescription(ownerModuleId, id, description);
    }

    public String getRawDescription() {
        return description;
    }

    public String getOwnerModuleId() {
        return ownerModuleId;
    }

    public void setOwnerModuleId(String ownerModuleId) {
        this.ownerModuleId = ownerModuleId == null ? "" : ownerModuleId;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public boolean isVisible() {
        return visibility.getAsBoolean();
    }

    /**
     * Set visibility condition. Setting only rendered when condition is true.
     */
    public Setting<T> visibleWhen(BooleanSupplier condition) {
        this.visibility = condition;
        return this;
    }

    public Setting<T> onChange(SettingChangeListener<T> listener) {
        this.listeners.add(listener);
        return this;
    }

    public abstract Object serialize();

    public abstract void deserialize(Object data);

    @Override
    public String toString() {
        return name + " = " + value;
    }

    @FunctionalInterface
    public interface SettingChangeListener<T> {
        void onChange(T oldValue, T newValue);
    }
}
