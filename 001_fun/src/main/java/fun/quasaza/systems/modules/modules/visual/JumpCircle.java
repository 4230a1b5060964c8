/*
 * Connects two static hooks, a local-player jump and a world render pass, to a renderer object
 * owned by the registered module. Both hooks read the static INSTANCE set in the constructor, and
 * they do nothing unless the module exists and is enabled. Enabling or disabling sets the
 * renderer's enabled flag and clears it, so no effects carry over from one toggle to the next.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.port.Render3DEvent;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

@Register(
        name = "JumpCircle",
        id = "jump_circle",
        description = "Гравитационная линза при прыжке",
        category = Category.VISUAL
)
public final class JumpCircle extends Module {

    private static JumpCircle INSTANCE;

    private final fun.quasaza.port.JumpCircle renderer = new fun.quasaza.port.JumpCircle();

    public JumpCircle() {
        INSTANCE = this;
    }

    public static void onLocalPlayerJump() {
        JumpCircle module = INSTANCE;
        // The client player and world must be present before their velocity is read below.
        if (module == null || !module.isEnabled() || mc.field_1724 == null || mc.field_1687 == null) return;
        // Ignore calls without real upward motion
        if (mc.field_1724.method_18798().field_1351 <= 0.02D) return;
        module.renderer.onJump();
    }

    @Override
    protected void onEnable() {
        renderer.enabled = true;
        renderer.clear();
    }

    @Override
    protected void onDisable() {
        renderer.enabled = false;
        renderer.clear();
    }

    public static void renderInWorld(WorldRenderContext context) {
        JumpCircle module = INSTANCE;
        if (module == null || !module.isEnabled() || context == null || context.matrixStack() == null) return;

        // Without a tick counter the partial-tick value falls back to 1.0, as if the frame sat at
        // the end of a tick.
        float delta = context.tickCounter() == null ? 1.0f : context.tickCounter().method_60637(true);
        module.renderer.onRender3D(new Render3DEvent(context.matrixStack(), delta));
    }
}
