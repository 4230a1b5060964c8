/*
 * Base class for toggleable modules. The constructor reads name, id, description and category from
 * the subclass's @Register annotation, and subclasses register their settings through add. Enable
 * and disable flip the flag, optionally play a sound and push a feed entry, then call the onEnable
 * or onDisable hook. ModuleManager drives onTick, onRender and onKeyPress, and it is consulted on
 * every enable and toggle so blocked modules cannot be switched on.
 */
package fun.quasaza.systems.modules;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.Setting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class Module {

    protected static final net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();

    private final String name;
    private final String id;
    private final String description;
    private final Category category;

    private boolean enabled = false;
    private int keyBind = -1;

    private float enableAnimation = 0f;

    private final List<Setting<?>> settings = new ArrayList<>();

    public Module() {
        Register reg = getClass().getAnnotation(Register.class);
        if (reg == null) {
            throw new RuntimeException("Module " + getClass().getSimpleName() + " missing @Register!");
        }
        this.name        = reg.name();
        this.id          = reg.id();
        this.description = reg.description();
        this.category    = reg.category();
    }

    /**
     * Stamps the setting with this module's id and keeps it. Returning the same object lets a
     * subclass write field = add(...), and settings keep the order in which they were added.
     */
    protected <T extends Setting<?>> T add(T setting) {
        setting.setOwnerModuleId(this.id);
        // ВАЖНО: НЕ теряем ссылку! Добавляем в список.
        settings.add(setting);
        return setting;
    }

    public List<Setting<?>> getSettings() {
        return Collections.unmodifiableList(settings);
    }

    public List<Setting<?>> getVisibleSettings() {
        List<Setting<?>> visible = new ArrayList<>();
        for (Setting<?> s : settings) {
            if (s.isVisible()) visible.add(s);
        }
        return visible;
    }

    /**
     * Linear scan that returns the first setting whose id matches, or null when none does.
     */
    public Setting<?> getSettingById(String id) {
        for (Setting<?> s : settings) {
            if (s.getId().equals(id)) return s;
        }
        return null;
    }

    /**
     * A blocked module is not toggled either way, including off; ModuleManager.onTick switches it
     * off silently instead.
     */
    public void toggle() {
        if (fun.quasaza.systems.modules.api.ModuleManager.getInstance().isBlocked(this)) {
            return;
        }
        if (enabled) disable(); else enable();
    }

    public void enable() { enable(false); }

    public void enableSilent() { enable(true); }

    /**
     * Being blocked, already enabled or refused by canEnable all return without effect. The flag
     * is set before onEnable, so the hook sees isEnabled() true, and the flag stays true if the
     * hook throws.
     */
    private void enable(boolean silent) {
        if (fun.quasaza.systems.modules.api.ModuleManager.getInstance().isBlocked(this)) {
            return;
        }
        if (enabled) return;
        if (!canEnable()) return;

        enabled = true;

        if (!silent) {
            fun.quasaza.utils.sound.EnoughSoundPlayer.playModuleToggle(true);
            fun.quasaza.utils.system.ModuleToggleFeed.push(name, true);
        }

        onEnable();
    }

    public void disable() { disable(false); }

    public void disableSilent() { disable(true); }

    /**
     * Unlike enable there is no block check here, so the manager can still switch off a module
     * once it becomes blocked.
     */
    private void disable(boolean silent) {
        if (!enabled) return;

        enabled = false;

        if (!silent) {
            fun.quasaza.utils.sound.EnoughSoundPlayer.playModuleToggle(false);
            fun.quasaza.utils.system.ModuleToggleFeed.push(name, false);
        }

        onDisable();
    }

    protected void onEnable() {}

    protected void onDisable() {}

    protected boolean canEnable() { return true; }

    public void onTick() {}

    public void onRender(float tickDelta) {}

    public void onKeyPress(int key) {}

    public String getName()        {
        return fun.quasaza.utils.system.ClientLanguage.moduleName(id, name);
    }
    public String getRawName()     { return name; }
    public String getId()          { return id; }
    public String getDescription()    {
        return fun.quasaza.utils.system.ClientLanguage.moduleDescription(id, description);
    }
    public String getRawDescription() { return description; }
    public Category getCategory()  { return category; }

    public boolean isEnabled()            { return enabled; }
    public boolean isEnabledByDefault()   {
        Register reg = getClass().getAnnotation(Register.class);
        return reg != null && reg.enabledByDefault();
    }
    public boolean isAvailable() {
        return !fun.quasaza.systems.modules.api.ModuleManager.getInstance().isBlocked(this)
                && (enabled || canEnable());
    }
    public void setEnabled(boolean value) { if (value) enable(); else disable(); }

    public void setEnabledSilent(boolean value) { if (value) enableSilent(); else disableSilent(); }

    public int getKeyBind()               { return keyBind; }
    public void setKeyBind(int key)       { this.keyBind = key; }

    public float getEnableAnimation()           { return enableAnimation; }
    public void setEnableAnimation(float val)   { this.enableAnimation = val; }

    /**
     * True only when both client fields are non-null; modules can check it before touching them.
     */
    protected boolean isInGame() {
        return mc.field_1724 != null && mc.field_1687 != null;
    }

    @Override
    public String toString() {
        return name + " [" + category.getDisplayName() + "] settings=" + settings.size();
    }
}
