/*
 * Gives the render thread a profile resolved for one chosen nickname, so player heads can be drawn
 * with that skin. getActiveProfileForRender reads the setting on each call. When the trimmed name
 * differs from the last one requested, it starts an asynchronous lookup, and it returns whatever
 * profile has arrived so far. requestedName and resolved are shared between the render thread and
 * the lookup's completion callback.
 */
package fun.quasaza.systems.modules.modules.utils;

import com.mojang.authlib.properties.PropertyMap;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.StringSetting;

import java.util.Optional;

import net.minecraft.class_9296;

/**
 * Draws every player head ("сфера") item and the head the local player wears with the skin of one
 * chosen nickname.
 */
@Register(name = "Custom Sphere Skin", id = "custom_sphere_skin", description = "Меняет скин всех сфер на скин выбранного ника", category = Category.UTILS)
public final class CustomSphereSkin extends Module {
    /**
     * The constructor sets this so the static render hook can reach the registered instance; it is
     * null before construction.
     */
    private static CustomSphereSkin INSTANCE;

    private final StringSetting nickname = add(new StringSetting("Ник", "nick", "Ник, чей скин показывать на сферах", "", 16, "Ник"));

    /**
     * The nickname the current lookup was started for, and its resolved profile (null until the
     * lookup completes).
     */
    private volatile String requestedName;
    private volatile class_9296 resolved;

    public CustomSphereSkin() {
        INSTANCE = this;
    }

    /**
     * Called on the render thread for every player-head draw: null unless the module is enabled and
     * the profile has been resolved. A new lookup starts only when the nickname changes.
     */
    public static class_9296 getActiveProfileForRender() {
        CustomSphereSkin module = INSTANCE;
        if (module == null || !module.isEnabled()) return null;
        // A null or blank nickname returns null before the lookup state is touched, so the default
        // heads are drawn.
        String name = module.nickname.get() == null ? "" : module.nickname.get().trim();
        if (name.isEmpty()) return null;
        if (!name.equals(module.requestedName)) {
            module.requestedName = name;
            // Clearing the old profile makes heads fall back to their normal skin until the new
            // lookup completes, rather than keeping the previous nickname's skin.
            module.resolved = null;
            new class_9296(Optional.of(name), Optional.empty(), new PropertyMap()).method_57507()
                    .thenAccept(profile -> {
                        // A lookup that finishes after the nickname changed again is dropped.
                        if (name.equals(module.requestedName)) module.resolved = profile;
                    });
        }
        return module.resolved;
    }
}
