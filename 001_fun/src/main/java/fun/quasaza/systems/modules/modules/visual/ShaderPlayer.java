/*
 * Holds the settings for a glow or smoke effect drawn around entities, and derives the values that
 * ShaderPlayerRenderer consumes. The static active() returns the module only while it is enabled.
 * settings() packs the derived values into one ShaderPlayerRenderer.Settings object. Colors come
 * either from the CustomTheme accents or from the two custom pickers. In the static color mode,
 * both ends of the gradient collapse to the primary color. Disabling resets both the ESP renderer
 * and the player trail.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SelectSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.ShaderEspRenderer;
import fun.quasaza.utils.render.ShaderPlayerRenderer;

import java.util.LinkedHashSet;
import java.util.Set;

@Register(name = "ShaderPlayer", id = "shader_player", description = "Шейдерное свечение и дым вокруг игроков", category = Category.VISUAL)
public final class ShaderPlayer extends fun.quasaza.systems.modules.Module {
    public static final String PLAYERS = "Игроки";
    public static final String MOBS = "Мобы";
    public static final String SELF = "Себя";
    public static final String GLOW = "Свечение";
    public static final String SMOKE = "Дым";
    private static ShaderPlayer INSTANCE;

    public final ModeSetting style = add(new ModeSetting("Стиль", "style", "Эффект вокруг модели", GLOW, GLOW, SMOKE));
    /**
     * Copies the immutable Set.of into a mutable LinkedHashSet. The default selection is players
     * only, and the options keep their listed order.
     */
    public final SelectSetting targets = add(new SelectSetting("Цели", "targets", "", new LinkedHashSet<>(Set.of(PLAYERS)), PLAYERS, MOBS, SELF));
    public final SliderSetting distance = add(new SliderSetting("Дистанция", "distance", "", 96, 8, 256, 1));
    public final BooleanSetting glow = add(new BooleanSetting("Свечение", "glow", "Мягкое внешнее свечение", true));
    public final SliderSetting glowStrength = add(new SliderSetting("Сила свечения", "glow_strength", "Радиус размытия свечения", 12, 4, 20, 0.5));
    public final SliderSetting intensity = add(new SliderSetting("Интенсивность", "intensity", "Яркость эффекта", 0.85, 0.2, 1.5, 0.05));
    public final SliderSetting speed = add(new SliderSetting("Скорость", "speed", "Скорость анимации дыма и градиента", 1, 0, 3, 0.05));
    public final BooleanSetting thinOutline = add(new BooleanSetting("Тонкий контур", "thin_outline", "Чёткая линия по краю модели", false));
    public final SliderSetting opacity = add(new SliderSetting("Прозрачность", "opacity", "", 0.92, 0.05, 1.0, 0.01));
    public final ModeSetting colorMode = add(new ModeSetting("Режим цвета", "color_mode", "", "Градиент", "Градиент", "Статичный"));
    public final ModeSetting colorSource = add(new ModeSetting("Источник цвета", "color_source", "", "Тема", "Тема", "Свой"));
    public final ColorSetting primary = add(new ColorSetting("Основной цвет", "primary", "", 0xFF5E7CFF));
    public final ColorSetting secondary = add(new ColorSetting("Второй цвет", "secondary", "", 0xFFAA55FF));

    public ShaderPlayer() {
        INSTANCE = this;
        // The glow toggle is offered only in smoke style, because in glow style hasGlow is true no
        // matter what the toggle holds.
        glow.visibleWhen(() -> style.is(SMOKE));
        glowStrength.visibleWhen(this::hasGlow);
        primary.visibleWhen(() -> colorSource.is("Свой"));
        // The second color is shown only when it is actually used, which needs both custom colors
        // and gradient mode.
        secondary.visibleWhen(() -> colorSource.is("Свой") && colorMode.is("Градиент"));
    }

    @Override
    protected void onDisable() {
        ShaderEspRenderer.reset();
        ShaderPlayerRenderer.resetTrail();
    }

    public static ShaderPlayer active() {
        return INSTANCE != null && INSTANCE.isEnabled() ? INSTANCE : null;
    }

    public boolean smoke() {
        return style.is(SMOKE);
    }

    public boolean hasGlow() {
        // In glow style this is always true. In smoke style it follows the glow toggle, so smoke
        // with the toggle off gives false.
        return !smoke() || glow.get();
    }

    public int primaryColor() {
        // The theme source reads CustomTheme.hudAccent each call, so theme changes appear without
        // re-syncing. Any other source uses the custom primary color.
        return colorSource.is("Тема") ? CustomTheme.hudAccent() : primary.get();
    }

    public int secondaryColor() {
        // In static mode this returns primaryColor, so a gradient between the two colors shows one
        // flat color.
        if (colorMode.is("Статичный")) return primaryColor();
        return colorSource.is("Тема") ? CustomTheme.hudAccentLight() : secondary.get();
    }

    /**
     * Squares the slider value, so the default of 96 gives 9216, a form suited to comparing
     * against squared distances.
     */
    public double distanceSquared() {
        double value = distance.get();
        return value * value;
    }

    public boolean self() {
        return targets.isSelected(SELF);
    }

    /**
     * Builds a new Settings object on each call from the current setting values, so later setting
     * changes do not alter it. The gradient flag is true for every color mode except static. The
     * argument order must match the Settings constructor.
     */
    public ShaderPlayerRenderer.Settings settings() {
        return new ShaderPlayerRenderer.Settings(hasGlow(), smoke(), thinOutline.get(), glowStrength.get().floatValue(),
                intensity.get().floatValue(), speed.get().floatValue(), primaryColor(), secondaryColor(),
                !colorMode.is("Статичный"), opacity.get().floatValue());
    }
}
