/*
 * Holds the settings for a shader effect drawn over the first-person hands and held items, and
 * exposes them through the static active(). Visibility rules set in the constructor show
 * glass-only sliders in Glass mode and web-only sliders in Web mode. The outline color is hidden
 * only when Glass mode takes its color from the item. modeIndex turns the selected mode name into
 * a number from 1 to 7. Disabling resets ShaderHandsRenderer.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.ShaderHandsRenderer;

@Register(name = "Shader Hands", id = "shader_hands", description = "Шейдерный эффект для рук", category = Category.VISUAL)
public class ShaderHands extends fun.quasaza.systems.modules.Module {
    public static final float RADIUS = 3f;
    public static final float THRESHOLD = 0.01f;
    public static ShaderHands INSTANCE;

    public final ModeSetting mode = add(new ModeSetting("Режим", "mode", "Вид шейдерного эффекта",
            "Glass", "Glass", "Web", "Aurora", "Stars", "Glow", "Caustic", "Clouds"));

    public final SliderSetting glassBlur = add(new SliderSetting("Размытие стекла", "glass_blur",
            "Сила размытия фона внутри рук и предметов", 4.0, 0.0, 30.0, 0.5));
    public final SliderSetting glassZoom = add(new SliderSetting("Увеличение стекла", "glass_zoom",
            "Увеличивает картинку внутри стеклянного предмета", 0.0, 0.0, 10.0, 0.5));
    public final SliderSetting glowStrength = add(new SliderSetting("Сила обводки", "glow_strength",
            "Яркость внешней обводки", 0.80, 0.1, 1.0, 0.05));
    public final SliderSetting webOpacity = add(new SliderSetting("Прозрачность Web", "web_opacity",
            "Прозрачность web-эффекта на руке и предмете", 0.90, 0.05, 1.0, 0.05));
    public final SliderSetting webGlow = add(new SliderSetting("Свечение Web", "web_glow",
            "Сила мягкого свечения вокруг web-эффекта", 0.85, 0.0, 2.0, 0.05));
    public final BooleanSetting itemColor = add(new BooleanSetting("Цвет от предмета", "item_color",
            "Брать цвет обводки из текстуры предмета", false));
    /**
     * With the high byte as alpha, 0x24 is 36 of 255, so the glass tint is faint. The outline
     * color below uses 0xFF, which is fully opaque.
     */
    public final ColorSetting glassColor = add(new ColorSetting("Цвет стекла", "glass_color",
            "Цвет тонировки размытия внутри предмета", 0x2438E6FF));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет внешней обводки", 0xFF38E6FF));

    public ShaderHands() {
        INSTANCE = this;
        glassBlur.visibleWhen(this::isGlassMode);
        glassZoom.visibleWhen(this::isGlassMode);
        glowStrength.visibleWhen(this::isGlassMode);
        itemColor.visibleWhen(this::isGlassMode);
        glassColor.visibleWhen(this::isGlassMode);
        webOpacity.visibleWhen(this::isWebMode);
        webGlow.visibleWhen(this::isWebMode);
        // Hidden only when Glass mode and item-derived color are both on. In Web mode or any other
        // non-glass mode it is always shown, whatever itemColor holds.
        color.visibleWhen(() -> !isGlassMode() || !itemColor.get());
    }

    @Override
    protected void onDisable() {
        ShaderHandsRenderer.reset();
    }

    /**
     * Maps mode names to numbers in declaration order, starting at 1, so Web gives 2 and Clouds
     * gives 7. Any name outside the list falls to the default, which gives 1, the same as Glass.
     */
    public int modeIndex() {
        return switch (mode.get()) {
            case "Glass" -> 1;
            case "Web" -> 2;
            case "Aurora" -> 3;
            case "Stars" -> 4;
            case "Glow" -> 5;
            case "Caustic" -> 6;
            case "Clouds" -> 7;
            default -> 1;
        };
    }

    public boolean isGlassMode() {
        return mode.is("Glass");
    }

    public boolean isWebMode() {
        return mode.is("Web");
    }

    /**
     * Returns null when no module has been constructed or the module is off, so every caller must
     * null-check the result before reading settings.
     */
    public static ShaderHands active() {
        return INSTANCE != null && INSTANCE.isEnabled() ? INSTANCE : null;
    }
}
