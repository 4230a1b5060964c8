/*
 * While a bound key or mouse button is held, forces perspective field_26665 and routes look deltas
 * into the module's own yaw and pitch fields instead of the caller's normal handling. On release
 * or disable it restores the saved perspective. onTick polls the bind and toggles active,
 * activateCamera seeds the fields from the player's method_36454/method_36455, and the static
 * getters expose them.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;

import net.minecraft.class_3532;
import net.minecraft.class_5498;

import org.lwjgl.glfw.GLFW;

@Register(name = "FreeLook", id = "free_look", description = "Свободный обзор от третьего лица", category = Category.VISUAL)
public final class FreeLook extends Module {
    private static FreeLook instance;

    private final BindSetting activationBind = add(new BindSetting("Клавиша", "activation_bind", "", GLFW.GLFW_KEY_LEFT_ALT));

    private boolean active;
    private float cameraYaw;
    private float cameraPitch;
    private class_5498 previousPerspective = class_5498.field_26664;

    public FreeLook() {
        instance = this;
    }

    /**
     * Enabled alone is not enough; the bind must also be held at the last tick.
     */
    public static boolean isActive() {
        return instance != null && instance.isEnabled() && instance.active;
    }

    public static float cameraYaw() {
        return instance == null ? 0.0F : instance.cameraYaw;
    }

    public static float cameraPitch() {
        return instance == null ? 0.0F : instance.cameraPitch;
    }

    /**
     * Returns false when inactive so the caller handles the delta itself. A yaw delta of 20 adds
     * 3.0 to cameraYaw, and yaw is unbounded while pitch is clamped to [-90, 90].
     */
    public static boolean handleLookDelta(double yawDelta, double pitchDelta) {
        if (!isActive()) return false;
        instance.cameraYaw += (float) (yawDelta * 0.15D);
        instance.cameraPitch = class_3532.method_15363(instance.cameraPitch + (float) (pitchDelta * 0.15D), -90.0F, 90.0F);
        return true;
    }

    @Override
    public void onTick() {
        // A non-null field_1755, leaving the game, or an unbound key each count as a release.
        boolean shouldBeActive = isInGame() && mc.field_1755 == null && activationBind.isBound() && isHeld(activationBind.get());

        if (shouldBeActive && !active) activateCamera();
        else if (!shouldBeActive && active) deactivateCamera();

        // Overrides any other perspective change on every tick while active.
        if (active && mc.field_1690.method_31044() != class_5498.field_26665) {
            mc.field_1690.method_31043(class_5498.field_26665);
        }
    }

    @Override
    protected void onDisable() {
        deactivateCamera();
    }

    private void activateCamera() {
        if (mc.field_1724 == null || mc.field_1690 == null) return;

        // The perspective is saved before it is overwritten so deactivateCamera can restore it.
        previousPerspective = mc.field_1690.method_31044();
        cameraYaw = mc.field_1724.method_36454();
        cameraPitch = mc.field_1724.method_36455();
        active = true;

        mc.field_1690.method_31043(class_5498.field_26665);
    }

    private void deactivateCamera() {
        // Makes repeated calls from onTick and onDisable harmless and skips the restore when the
        // camera was never activated.
        if (!active) return;
        active = false;

        if (mc.field_1690 != null) {
            mc.field_1690.method_31043(previousPerspective);
        }
    }

    private static boolean isHeld(int bind) {
        if (mc.method_22683() == null || bind == -1) return false;

        long window = mc.method_22683().method_4490();
        // Binds from 1000 upward encode mouse buttons
        if (bind >= 1000) {
            // For example, bind 1001 polls mouse button 1.
            return GLFW.glfwGetMouseButton(window, bind - 1000) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(window, bind) == GLFW.GLFW_PRESS;
    }
}
