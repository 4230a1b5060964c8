/*
 * Holds client-side overrides for time, weather, fog and sky colour and answers queries about
 * them. Callers get the module through active(), which is null unless the module is enabled, and
 * check an overridesX method before reading the matching value. Weather queries turn the selected
 * mode into rain and thunder strengths scaled by weatherPower. applyFog derives the fog distances
 * from two sliders. Colours are stored as packed ARGB ints and turned into vectors with alpha
 * fixed at 1.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_4184;
import net.minecraft.class_5636;
import net.minecraft.class_6854;
import net.minecraft.class_758;
import net.minecraft.class_9958;

import org.joml.Vector4f;

@Register(name = "World Tweaks", id = "world_tweaks", description = "Кастомное время, погода, туман и цвет неба", category = Category.VISUAL)
public class WorldTweaks extends Module {
    /**
     * Set by the constructor, so the most recently built instance wins; read it through active()
     * to respect the enabled state.
     */
    public static WorldTweaks INSTANCE;

    public final BooleanSetting customTime = add(new BooleanSetting("Время", "custom_time", "Фиксирует клиентское время", true));
    public final SliderSetting time = (SliderSetting) add(new SliderSetting("Час", "time", "Время суток", 22.0, 0.0, 24.0, 0.5, "ч")).visibleWhen(customTime::get);
    public final BooleanSetting customWeather = add(new BooleanSetting("Погода", "custom_weather", "Меняет клиентскую погоду", false));
    public final ModeSetting weather = add(new ModeSetting("Погода", "weather", "Клиентская погода", "Дождь", "Ясно", "Дождь", "Гроза"));
    public final SliderSetting weatherPower = add(new SliderSetting("Сила погоды", "weather_power", "Плотность дождя или грозы", 0.85, 0.0, 1.0, 0.05));
    public final BooleanSetting customFog = add(new BooleanSetting("Туман", "custom_fog", "Меняет цвет и дальность тумана", true));
    public final ColorSetting fogColor = (ColorSetting) add(new ColorSetting("Цвет тумана", "fog_color", "Цвет тумана мира", 0xFF521057)).visibleWhen(customFog::get);
    public final SliderSetting fogDistance = (SliderSetting) add(new SliderSetting("Дальность тумана", "fog_distance", "Дистанция тумана", 75.0, 10.0, 250.0, 5.0)).visibleWhen(customFog::get);
    public final SliderSetting fogDensity = (SliderSetting) add(new SliderSetting("Плотность тумана", "fog_density", "Плотность тумана", 0.50, 0.0, 1.0, 0.01)).visibleWhen(customFog::get);
    public final BooleanSetting affectSky = (BooleanSetting) add(new BooleanSetting("Туман на небе", "affect_sky", "Применять кастомный туман к небесной сфере", true)).visibleWhen(customFog::get);
    public final BooleanSetting customSkyColor = add(new BooleanSetting("Цвет неба", "custom_sky_color", "Меняет цвет неба отдельно от тумана", true));
    public final ColorSetting skyColor = (ColorSetting) add(new ColorSetting("Цвет неба", "sky_color", "Отдельный цвет неба", 0xFF521057)).visibleWhen(customSkyColor::get);

    public WorldTweaks() {
        INSTANCE = this;
        // These visibility rules read other settings, so they are wired here after all fields
        // exist; weatherPower is hidden for the clear mode because it has no effect there.
        weather.visibleWhen(customWeather::get);
        weatherPower.visibleWhen(() -> customWeather.get() && !weather.is("Ясно"));
    }

    /**
     * Returns null both when no instance exists and when it is disabled, so one null check covers
     * both.
     */
    public static WorldTweaks active() {
        return INSTANCE != null && INSTANCE.isEnabled() ? INSTANCE : null;
    }

    public boolean overridesWeather() {
        return customWeather.get();
    }

    public boolean shouldCancelWeatherRender() {
        return weather.is("Ясно");
    }

    public boolean shouldRain() {
        return weather.is("Дождь") || weather.is("Гроза");
    }

    /**
     * Clear gives 0 and rain or storm give the slider value, e.g. 0.85 by default; any mode
     * outside those three names yields -1.
     */
    public float rainGradient() {
        if (weather.is("Ясно")) return 0f;
        if (weather.is("Дождь") || weather.is("Гроза")) return weatherPower.get().floatValue();
        return -1f;
    }

    /**
     * Only the storm mode carries thunder strength; clear and rain force 0, and an unknown mode
     * yields -1.
     */
    public float thunderGradient() {
        if (weather.is("Гроза")) return weatherPower.get().floatValue();
        if (weather.is("Ясно") || weather.is("Дождь")) return 0f;
        return -1f;
    }

    /**
     * Hours become ticks at 1000 per hour, wrapped into 0..23999: 22.0 gives 22000, 12.5 gives
     * 12500, and 24.0 wraps to 0.
     */
    public long timeOfDay() {
        return Math.floorMod(Math.round(time.get().doubleValue() * 1000.0), 24000L);
    }

    public boolean overridesTime() {
        return customTime.get();
    }

    public class_9958 applyFog(class_9958 vanilla) {
        if (!customFog.get() || vanilla == null) return vanilla;
        Vector4f color = fogColorVector();
        // The distance is clamped to at least 1 so the end value stays positive.
        float end = Math.max(1f, fogDistance.get().floatValue());
        // Density pulls the start in from the end: distance 75 with density 0.5 gives start 37.5
        // and end 75; density 1 starts at 0, and density 0 puts start equal to end.
        float start = end * (1f - fogDensity.get().floatValue());
        return new class_9958(start, end, class_6854.field_36351, color.x, color.y, color.z, color.w);
    }

    public boolean shouldApplyFog(class_4184 camera, class_758.class_4596 fogType) {
        if (!customFog.get() || camera == null) return false;
        // Any camera whose method_19334 result is not class_5636.field_27888 keeps the default
        // behaviour.
        if (camera.method_19334() != class_5636.field_27888) return false;
        if (fogType == class_758.class_4596.field_20945 && !affectSky.get()) return false;
        // A camera entity that is not a class_1309 always qualifies. A class_1309 qualifies only
        // if it has neither the field_5919 nor the field_38092 effect.
        return !(camera.method_19331() instanceof class_1309 living) ||
                (!living.method_6059(class_1294.field_5919) && !living.method_6059(class_1294.field_38092));
    }

    /**
     * Extracts the red, green and blue bytes and drops the stored alpha: 0xFF521057 gives about
     * (0.322, 0.063, 0.341, 1).
     */
    public Vector4f fogColorVector() {
        int color = fogColor.get();
        return new Vector4f(
                ((color >> 16) & 255) / 255f,
                ((color >> 8) & 255) / 255f,
                (color & 255) / 255f,
                1f
        );
    }

    public Vector4f skyColorVector() {
        int color = skyColor.get();
        return new Vector4f(
                ((color >> 16) & 255) / 255f,
                ((color >> 8) & 255) / 255f,
                (color & 255) / 255f,
                1f
        );
    }

    public boolean overridesSkyColor() {
        return customSkyColor.get();
    }
}
