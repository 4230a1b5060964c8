/*
 * Drives a dawn fog drawn by a separate renderer object, in two steps. A render hook hands the
 * world position and projection matrices to captureWorldMatrices, which copies them into shared
 * static matrices and marks them ready. renderInWorld then pushes the current settings into the
 * renderer and passes it a capture built from copies of those matrices, the camera and the tick
 * delta. Nothing is drawn until a capture has arrived since the last disable.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.port.VisualPortRegistry;
import fun.quasaza.port.WorldRenderCapture;
import fun.quasaza.port.WorldRenderContextEvent;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.awt.Color;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

import org.joml.Matrix4f;

@Register(name = "Atmo Dawn Fog", id = "atmo_dawn_fog", description = "Рассветная дымка над миром", category = Category.VISUAL)
public final class AtmoDawnFog extends fun.quasaza.systems.modules.Module {
    private static AtmoDawnFog INSTANCE;
    /**
     * Overwritten on each capture; the renderer only gets copies.
     */
    private static final Matrix4f POSITION = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    /**
     * This is false at startup and after a disable, and only a capture made while the module is
     * enabled sets it.
     */
    private static boolean matricesReady;

    private final fun.quasaza.port.AtmoDawnFog renderer = new fun.quasaza.port.AtmoDawnFog();

    public final SliderSetting density = add(new SliderSetting("Плотность", "density", "", 0.45, 0.05, 1.0, 0.05));
    public final SliderSetting distance = add(new SliderSetting("Дальность", "distance", "С какого расстояния начинается дымка", 48.0, 16.0, 192.0, 4.0));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "", 0xFFFFA07A));

    public AtmoDawnFog() {
        INSTANCE = this;
        // The renderer is published globally at construction, whether or not the module is
        // enabled.
        VisualPortRegistry.atmoDawnFog = renderer;
    }

    @Override
    protected void onEnable() {
        renderer.enabled = true;
    }

    @Override
    protected void onDisable() {
        renderer.onDisable();
        renderer.enabled = false;
        // Clearing the flag keeps matrices captured before a disable from being used after the
        // module is enabled again.
        matricesReady = false;
    }

    public static void captureWorldMatrices(Matrix4f position, Matrix4f projection) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || position == null || projection == null) return;
        POSITION.set(position);
        PROJECTION.set(projection);
        matricesReady = true;
    }

    public static void renderInWorld(WorldRenderContext context) {
        AtmoDawnFog module = INSTANCE;
        if (module == null || !module.isEnabled() || !matricesReady || context == null || context.camera() == null || mc.field_1687 == null || mc.field_1724 == null) {
            return;
        }
        module.syncSettings();
        // Without a tick counter, the partial tick defaults to 1.0.
        float tick = context.tickCounter() == null ? 1.0F : context.tickCounter().method_60637(true);
        WorldRenderCapture capture = new WorldRenderCapture(context.camera(), new Matrix4f(POSITION), new Matrix4f(PROJECTION));
        module.renderer.onWorldRenderContext(new WorldRenderContextEvent(mc, mc.field_1773, capture, tick));
    }

    private void syncSettings() {
        // This runs every frame before drawing, so changes to density, distance or colour take
        // effect on the next frame. new Color(value, true) keeps the setting's alpha byte instead
        // of forcing the colour opaque.
        renderer.enabled = true;
        renderer.plotnost.invoke(density.get().floatValue());
        renderer.dalnost.invoke(distance.get().floatValue());
        renderer.tsvet.invoke(new Color(color.get(), true));
    }
}
