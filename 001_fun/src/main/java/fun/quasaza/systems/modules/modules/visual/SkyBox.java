/*
 * Holds the settings for a procedural shader sky and hands them out through getters. The
 * constructor stores itself in a static INSTANCE and registers, at most once per class load, a
 * BEFORE_ENTITIES world-render callback that calls SkyBoxRenderer.drawOverlay. Turning the module
 * on or off calls SkyBoxRenderer.reset. Callers use active() to get the instance only while it is
 * enabled.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.SkyBoxRenderer;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;

@Register(name = "Shader Sky", id = "skybox", description = "Шейдерное процедурное небо", category = Category.VISUAL)
public class SkyBox extends Module {
    public static SkyBox INSTANCE;
    /**
     * Static so that building a second instance does not add a second render callback; the
     * callback calls a static method, so it is not bound to any one instance.
     */
    private static boolean eventRegistered = false;

    public final ModeSetting mode = add(new ModeSetting("Режим", "mode", "Вид шейдерного неба", "Aurora", "Aurora", "Night", "Snow", "Sky", "Star", "Glow", "Caustic", "Clouds"));
    public final SliderSetting speed = add(new SliderSetting("Скорость", "speed", "Скорость движения шейдера", 1.0, 0.0, 5.0, 0.05));
    public final SliderSetting scale = add(new SliderSetting("Масштаб", "scale", "Размер узора неба", 1.1, 0.1, 10.0, 0.05));
    public final SliderSetting intensity = add(new SliderSetting("Интенсивность", "intensity", "Сила шейдерного свечения", 1.0, 0.01, 2.0, 0.05));
    public final SliderSetting stars = add(new SliderSetting("Звёзды", "stars", "Количество и мерцание звёзд", 0.75, 0.0, 1.0, 0.05));
    public final SliderSetting alpha = add(new SliderSetting("Прозрачность", "alpha", "Прозрачность шейдерного неба", 1.0, 0.0, 1.0, 0.05));

    public final ColorSetting color1 = add(new ColorSetting("Цвет 1", "color1", "Первый цвет неба", 0xFF79E6FF));
    public final ColorSetting color2 = add(new ColorSetting("Цвет 2", "color2", "Второй цвет неба", 0xFFFF7AE6));
    public final BooleanSetting vanillaBlend = add(new BooleanSetting("Ванильное небо", "vanilla_sky", "Смешивать с ванильным небом", false));

    public SkyBox() {
        INSTANCE = this;
        // The stars slider is shown only for modes where isProceduralSky is true, so it is hidden
        // for Caustic and Clouds.
        stars.visibleWhen(this::isProceduralSky);
        if (!eventRegistered) {
            WorldRenderEvents.BEFORE_ENTITIES.register(context -> SkyBoxRenderer.drawOverlay(context));
            eventRegistered = true;
        }
    }

    public boolean isProceduralSky() {
        String m = mode.get();
        return !m.equals("Caustic") && !m.equals("Clouds");
    }

    /**
     * Maps the mode name to a float index, for example "Sky" gives 3. "Glow", "Caustic" and
     * "Clouds" all fall to the default and share index 5.
     */
    public float getModeIndex() {
        return switch (mode.get()) {
            case "Aurora" -> 0;
            case "Night" -> 1;
            case "Snow" -> 2;
            case "Sky" -> 3;
            case "Star" -> 4;
            default -> 5;
        };
    }

    public int getSkyColor1() {
        return color1.get();
    }

    public int getSkyColor2() {
        return color2.get();
    }

    @Override
    protected void onEnable() {
        SkyBoxRenderer.reset();
    }

    @Override
    protected void onDisable() {
        SkyBoxRenderer.reset();
    }

    /**
     * Returns null both before any instance exists and while the module is disabled, so callers
     * need only a single null check.
     */
    public static SkyBox active() {
        return (INSTANCE != null && INSTANCE.isEnabled()) ? INSTANCE : null;
    }
}
