/*
 * Bridges this module's settings and lifecycle into a separate particle object of type
 * fun.quasaza.port.Particles, which does the actual work. Enabling and disabling set that object's
 * enabled flag and send it a fresh world-join event. Each tick and each world render first calls
 * sync, which copies the current settings into the port class's static fields. Only then is a
 * motion or render event forwarded. The static INSTANCE lets the static render hook reach the most
 * recently constructed module.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.port.PlayerMotionEvent;
import fun.quasaza.port.Render3DEvent;
import fun.quasaza.port.WorldJoinEvent;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.awt.Color;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

@Register(name = "Particles", id = "particles", description = "Частицы в мире", category = Category.VISUAL)
public final class Particles extends fun.quasaza.systems.modules.Module {
    private static Particles INSTANCE;
    private final fun.quasaza.port.Particles ported = new fun.quasaza.port.Particles();

    public final ModeSetting type = add(new ModeSetting("Тип частиц", "type", "",
            "Bloom", "Bloom", "Star", "Snow", "Heart", "Dollar", "Triangle", "Sakura", "Genshin", "Rhombus"));
    public final ModeSetting colorMode = add(new ModeSetting("Режим цвета", "color_mode", "",
            "Клиентовский", "Клиентовский", "Свой"));
    public final ColorSetting customColor = add(new ColorSetting("Кастом цвет", "custom_color", "", 0xFFFF4000));
    public final SliderSetting size = add(new SliderSetting("Размер", "size", "", 0.5, 0.0, 1.0, 0.1));
    public final SliderSetting count = add(new SliderSetting("Количество", "count", "", 10.0, 10.0, 100.0, 10.0));
    public final SliderSetting lifetime = add(new SliderSetting("Время жизни", "lifetime", "", 2.0, 0.5, 10.0, 0.5, "s"));
    public final SliderSetting worldRadius = add(new SliderSetting("Радиус в мире", "world_radius", "", 12.0, 2.0, 50.0, 1.0));
    public final BooleanSetting physics = add(new BooleanSetting("Физика", "physics", "", true));

    public Particles() {
        INSTANCE = this;
        // The custom color picker is shown only when the color mode index is 1, the second listed
        // option.
        customColor.visibleWhen(() -> colorMode.getIndex() == 1);
    }

    @Override
    protected void onEnable() {
        // The flag is set before the world-join event, so the ported object is already enabled
        // while it handles the event.
        ported.enabled = true;
        ported.onWorldJoin(new WorldJoinEvent());
    }

    @Override
    protected void onDisable() {
        // The world-join event is sent before the flag is cleared, so the ported object still
        // reads as enabled while handling it.
        ported.onWorldJoin(new WorldJoinEvent());
        ported.enabled = false;
    }

    @Override
    public void onTick() {
        // Sync and motion run only while the module is on and a game is loaded, so settings are
        // never pushed from a menu screen.
        if (!isEnabled() || !isInGame()) return;
        sync();
        ported.onPlayerMotion(new PlayerMotionEvent());
    }

    public static void renderInWorld(WorldRenderContext context) {
        // This is static because the render callback has no module reference. Rendering is skipped
        // if no instance has been constructed, the module is off, or there is no matrix stack to
        // draw with.
        if (INSTANCE == null || !INSTANCE.isEnabled() || context == null || context.matrixStack() == null) return;
        INSTANCE.sync();
        // If there is no tick counter, the delta falls back to 1f, which is the whole-tick value.
        float tickDelta = context.tickCounter() == null ? 1f : context.tickCounter().method_60637(true);
        INSTANCE.ported.onRender3D(new Render3DEvent(context.matrixStack(), tickDelta));
    }

    // Copies this module's settings into the ported particle system's static settings.
    private void sync() {
        // Sets enabled on every call, so the ported flag is true again before each tick or render
        // event, whatever it held before.
        ported.enabled = true;
        // These three options are fixed as false, false, true on every sync and are not exposed as
        // module settings.
        fun.quasaza.port.Particles.spavnitPri.options.get(0).setValue(false);
        fun.quasaza.port.Particles.spavnitPri.options.get(1).setValue(false);
        fun.quasaza.port.Particles.spavnitPri.options.get(2).setValue(true);
        fun.quasaza.port.Particles.tipChastits.value = type.get();
        // Uses the colorMode index to pick from the ported option list, so the two lists must stay
        // in the same order. The ported list needs at least as many entries, or List.get throws.
        fun.quasaza.port.Particles.rezhimTsveta.value = fun.quasaza.port.Particles.rezhimTsveta.options.get(colorMode.getIndex());
        // The second argument true makes Color read the high byte as alpha. For example, the
        // default 0xFFFF4000 gives alpha 255, red 255, green 64, blue 0.
        fun.quasaza.port.Particles.kastomTsvet.invoke(new Color(customColor.get(), true));
        // The port setters take floats, so each double slider value is narrowed here.
        fun.quasaza.port.Particles.razmer.invoke(size.get().floatValue());
        fun.quasaza.port.Particles.kolichestvo.invoke(count.get().floatValue());
        fun.quasaza.port.Particles.vremyaZhizni.invoke(lifetime.get().floatValue());
        fun.quasaza.port.Particles.radiusVMire.invoke(worldRadius.get().floatValue());
        fun.quasaza.port.Particles.fizika.setValue(physics.get());
    }
}
