/*
 * Defines the settings of a custom crosshair: a shape mode with three options, plus tuning values
 * that only apply to the cross shape. The constructor attaches visibility predicates so the cross
 * settings appear only while the mode is "Крест". Nested options show only when their parent
 * toggle is also on. The settings are public fields, so their values can be read directly from the
 * module instance.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

@Register(
        name = "Crosshair",
        id = "crosshair",
        description = "Кастомный прицел",
        category = Category.VISUAL)
public class Crosshair extends fun.quasaza.systems.modules.Module {
    /**
     * The option strings double as identifiers: "Крест" must stay spelled exactly as isCross
     * compares it, or every cross setting would stay hidden.
     */
    public final ModeSetting type = add(new ModeSetting("Тип", "type", "Тип прицела",
            "Круг", "Круг", "Орбиз", "Крест"));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет",
            0xFFFFFFFF, true));
    /**
     * The minimum gap is -2, so the gap can go below zero, and all sliders here move in 0.25
     * steps.
     */
    public final SliderSetting crossGap = add(new SliderSetting("Зазор", "cross_gap", "Расстояние от центра",
            3, -2, 12, 0.25));
    public final SliderSetting crossLength = add(new SliderSetting("Длина", "cross_length", "Длина лучей",
            5, 1, 16, 0.25));
    public final SliderSetting crossThickness = add(new SliderSetting("Толщина", "cross_thickness", "Толщина лучей",
            1, 0.5, 4, 0.25));
    public final BooleanSetting crossOutline = add(new BooleanSetting("Обводка", "cross_outline", "Обводка креста",
            true));
    public final SliderSetting crossOutlineWidth = add(new SliderSetting("Толщина обводки",
            "cross_outline_width", "Толщина обводки", 0.75, 0.25, 3, 0.25));
    public final ColorSetting crossOutlineColor = add(new ColorSetting("Цвет обводки", "cross_outline_color",
            "Цвет обводки", 0xFF000000, true));
    public final BooleanSetting crossDot = add(new BooleanSetting("Точка", "cross_dot", "Точка в центре",
            false));
    public final SliderSetting crossDotSize = add(new SliderSetting("Размер точки", "cross_dot_size",
            "Размер центральной точки", 1, 0.5, 4, 0.25));
    public final BooleanSetting crossTop = add(new BooleanSetting("Верхний луч", "cross_top",
            "Показывать верхнюю часть креста", true));
    public final BooleanSetting crossDynamic = add(new BooleanSetting("Динамический", "cross_dynamic",
            "Расширять прицел во время атаки", false));
    public final SliderSetting crossDynamicAmount = add(new SliderSetting("Динамика", "cross_dynamic_amount",
            "Сила расширения", 4, 0, 12, 0.25));

    public Crosshair() {
        crossGap.visibleWhen(this::isCross);
        crossLength.visibleWhen(this::isCross);
        crossThickness.visibleWhen(this::isCross);
        crossOutline.visibleWhen(this::isCross);
        // Each predicate checks isCross as well as its parent toggle, so switching to another
        // shape hides this setting even while the outline toggle stays on.
        crossOutlineWidth.visibleWhen(() -> isCross() && crossOutline.get());
        crossOutlineColor.visibleWhen(() -> isCross() && crossOutline.get());
        crossDot.visibleWhen(this::isCross);
        crossDotSize.visibleWhen(() -> isCross() && crossDot.get());
        crossTop.visibleWhen(this::isCross);
        crossDynamic.visibleWhen(this::isCross);
        crossDynamicAmount.visibleWhen(() -> isCross() && crossDynamic.get());
    }

    /**
     * Compares against the displayed mode label, so renaming that option also requires changing
     * this string.
     */
    private boolean isCross() {
        return type.is("Крест");
    }
}
