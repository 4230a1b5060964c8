/*
 * Smoothly narrows the view while a bound key is held, easing a multiplier toward 1/zoomFactor
 * every tick and lowering mouse sensitivity until the key is released.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;

import net.minecraft.class_3532;

import org.lwjgl.glfw.GLFW;

@Register(name = "Zoom", id = "zoom", description = "Плавное приближение камеры", category = Category.VISUAL)
public class Zoom extends Module {
    private static Zoom INSTANCE;

    public final BindSetting holdKey = add(new BindSetting("Кнопка удержания", "hold_key", "Кнопка для зума при зажатии", GLFW.GLFW_KEY_C));

    /**
     * Divisor for the zoomed multiplier, adjusted by scrolling within 1.5..10; lastMult and
     * currentMult keep two ticks of easing for interpolation.
     */
    private float zoomFactor = 4.0F;
    private float currentMult = 1.0F;
    private float lastMult = 1.0F;
    private static final double ZOOM_SENSITIVITY_MULTIPLIER = 0.7;
    private double originalSensitivity;
    private boolean sensitivityApplied;

    public Zoom() {
        INSTANCE = this;
    }

    public static Zoom getInstance() {
        return INSTANCE;
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || mc.method_22683() == null) {
            return;
        }

        // The previous value is saved before updating, so getFovMultiplier can blend between
        // consecutive ticks.
        lastMult = currentMult;
        boolean holdingKey = isZoomKeyHeld();
        float target = holdingKey ? 1.0F / zoomFactor : 1.0F;
        // Each tick closes 35% of the remaining gap: with factor 4 the value goes 1 → 0.7375 →
        // about 0.567, approaching 0.25.
        currentMult += (target - currentMult) * 0.35F;
        updateSensitivity(holdingKey);
    }

    public boolean isZoomKeyHeld() {
        if (!isEnabled() || mc.field_1724 == null || mc.method_22683() == null) return false;
        // Any value in mc.field_1755 suppresses zoom, so typing the key elsewhere does not trigger
        // it.
        if (mc.field_1755 != null) return false;
        return holdKey.isBound() && GLFW.glfwGetKey(mc.method_22683().method_4490(), holdKey.get()) == GLFW.GLFW_PRESS;
    }

    @Override
    protected void onDisable() {
        // Resetting both values removes the zoom at once instead of easing out, and sensitivity is
        // restored if it was lowered.
        currentMult = 1.0F;
        lastMult = 1.0F;
        updateSensitivity(false);
    }

    public float getFovMultiplier(float tickDelta) {
        return class_3532.method_16439(tickDelta, lastMult, currentMult);
    }

    public void onMouseScroll(double amount) {
        if (!isEnabled()) return;
        // Only the sign counts, in steps of 0.25; an amount of exactly 0 also counts as a step
        // down.
        zoomFactor += amount > 0 ? 0.25F : -0.25F;
        zoomFactor = class_3532.method_15363(zoomFactor, 1.5F, 10.0F);
    }

    private void updateSensitivity(boolean holdingKey) {
        // The flag keeps the original value from being overwritten by the reduced one while the
        // key stays held. A setting of 0.5 becomes 0.35 and is put back on release.
        if (holdingKey && !sensitivityApplied) {
            originalSensitivity = mc.field_1690.method_42495().method_41753();
            mc.field_1690.method_42495().method_41748(originalSensitivity * ZOOM_SENSITIVITY_MULTIPLIER);
            sensitivityApplied = true;
        } else if (!holdingKey && sensitivityApplied) {
            mc.field_1690.method_42495().method_41748(originalSensitivity);
            sensitivityApplied = false;
        }
    }
}
