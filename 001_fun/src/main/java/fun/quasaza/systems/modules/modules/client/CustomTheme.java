/*
 * Holds the ClickGUI and item-highlight theme settings and exposes them through static getters,
 * which look up the registered module on each call and fall back to fixed defaults when there is
 * none. The module keeps itself on: the constructor, onTick, toggle and both setEnabled overrides
 * enable it, and disable and disableSilent do nothing. Each tick it forces the hidden menu flag
 * on, replaces two older accent values, resyncs MenuScreen and, with blur disabled, calls
 * GlassUtil.cleanup. HUD shades are derived from the accent by lightening or darkening its RGB
 * channels.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.render.blur.GlassUtil;

@Register(name = "Theme", id = "custom_theme", description = "Меняет оформление ClickGUI и подсветки предметов", category = Category.CLIENT)
public class CustomTheme extends Module {
    /**
     * Earlier default accents; onTick replaces an accent still holding either value with the
     * current default 0xFF7F94DD.
     */
    private static final int LEGACY_PURPLE_ACCENT = 0xFF927BE0;
    private static final int PREVIOUS_DEFAULT_ACCENT = 0xFF6F73E1;
    private static final float DEFAULT_HUD_BLUR = 1.5f;
    private static final float DEFAULT_CLICK_GUI_BLUR = 1.5f;
    private static final float DEFAULT_HUD_OPACITY = 0.9f;
    private static final float DEFAULT_CLICK_GUI_OPACITY = 1.0f;

    public final BooleanSetting menu = add(
            new BooleanSetting("Меню", "menu", "Менять цвет ClickGUI", true));

    public final BooleanSetting item = add(
            new BooleanSetting("Предметы", "item", "Менять цвет подсветки предметов", false));

    public final ColorSetting accent = add(
            new ColorSetting("Акцент", "accent", "Акцентный цвет ClickGUI и модулей",
                    0xFF7F94DD, false));

    public final SliderSetting clickGuiRadius = add(
            new SliderSetting("Закругление ClickGUI", "click_gui_radius", 14.0, 3.0, 28.0, 0.5));

    public final ColorSetting itemColor = add(
            new ColorSetting("Цвет предметов", "item_color", "Цвет подсветки предметов",
                    0xFF7F94DD, false));

    public final BooleanSetting disableBlur = add(
            new BooleanSetting("Отключить блюр", "disable_blur", "Полностью отключает blur-проходы и выгружает framebuffer блюра для слабых устройств", false));

    public CustomTheme() {
        // The menu flag is hidden from the settings UI, and onTick sets it back to true, so
        // ClickGUI recoloring cannot be switched off.
        menu.visibleWhen(() -> false);
        enableSilent();
    }

    @Override
    protected void onEnable() {
        MenuScreen.syncTheme();
    }

    @Override
    protected void onDisable() {
        MenuScreen.syncTheme();
    }

    @Override
    public void onTick() {
        if (!isEnabled()) enableSilent();
        if (!menu.get()) menu.set(true);
        if (accent.get() == LEGACY_PURPLE_ACCENT || accent.get() == PREVIOUS_DEFAULT_ACCENT) {
            accent.set(0xFF7F94DD);
        }
        // Runs every tick, not only on enable and disable, so MenuScreen is resynced within a tick
        // of any setting change.
        MenuScreen.syncTheme();
        if (disableBlur.get()) {
            GlassUtil.cleanup();
        }
    }

    /**
     * Falls back to the setting's own default accent when no CustomTheme is registered.
     */
    public static int hudAccent() {
        CustomTheme m = activeTheme();
        if (m != null) return m.guiAccentColor();
        return 0xFF7F94DD;
    }

    public static int hudAccentLight() {
        return lighten(hudAccent(), 0.35f);
    }

    public static int hudPanelTint() {
        return 0x121214;
    }

    /**
     * Blur off gives a fully opaque panel; blur on gives 0.74 * 0.9 = 0.666.
     */
    public static float hudPanelTintAlpha() {
        if (blurDisabled()) {
            return 1f;
        }
        return 0.74f * hudOpacity();
    }

    public static float hudBlurAlpha() {
        return 1f;
    }

    public static float hudBlurLevel() {
        return DEFAULT_HUD_BLUR;
    }

    public static float clickGuiBlurLevel() {
        return DEFAULT_CLICK_GUI_BLUR;
    }

    public static float hudOpacity() {
        return blurDisabled() ? 1f : DEFAULT_HUD_OPACITY;
    }

    public static float clickGuiOpacity() {
        return blurDisabled() ? 1f : DEFAULT_CLICK_GUI_OPACITY;
    }

    /**
     * This and both blur-enabled checks return false when no module is registered, so a missing
     * module means neither blur nor "blur disabled".
     */
    public static boolean blurDisabled() {
        CustomTheme m = activeTheme();
        return m != null && m.disableBlur.get();
    }

    public static boolean hudBlurEnabled() {
        CustomTheme m = activeTheme();
        return m != null && !m.disableBlur.get();
    }

    public static boolean clickGuiBlurEnabled() {
        CustomTheme m = activeTheme();
        return m != null && !m.disableBlur.get();
    }

    public static int hudSliderBg() {
        return darken(hudAccent(), 0.60f);
    }

    public static int hudToggleOff() {
        return darken(hudAccent(), 0.68f);
    }

    /**
     * Returns 0, fully transparent black, when item tinting is off or no module is registered.
     */
    public static int itemPanelTint() {
        CustomTheme m = activeTheme();
        return (m != null && m.item.get()) ? m.itemAccentColor() : 0;
    }

    public static float itemPanelTintAlpha() {
        return 0.60f;
    }

    /**
     * Keeps only the RGB of the setting and forces alpha to 0xFF, so 0x407F94DD becomes
     * 0xFF7F94DD.
     */
    public int guiAccentColor() {
        return 0xFF000000 | (accent.get() & 0x00FFFFFF);
    }

    public static int guiAccent() {
        CustomTheme m = activeTheme();
        return m == null ? 0xFF7F94DD : m.guiAccentColor();
    }

    /**
     * The fallback of 10 differs from the slider default of 14, which applies only once the module
     * exists.
     */
    public static float clickGuiRadius() {
        CustomTheme m = activeTheme();
        return m == null ? 10f : m.clickGuiRadius.get().floatValue();
    }

    public int itemAccentColor() {
        return 0xFF000000 | (itemColor.get() & 0x00FFFFFF);
    }

    private static CustomTheme activeTheme() {
        return ModuleManager.getInstance().get(CustomTheme.class);
    }

    @Override
    public void toggle() {
        if (!isEnabled()) enableSilent();
    }

    @Override
    public void disable() {
    }

    @Override
    public void disableSilent() {
    }

    /**
     * The requested state is ignored here and in setEnabledSilent; both only ensure the module is
     * enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (!isEnabled()) enableSilent();
    }

    @Override
    public void setEnabledSilent(boolean enabled) {
        if (!isEnabled()) enableSilent();
    }

    /**
     * Moves each RGB channel toward 255 by the clamped fraction and sets alpha opaque: the default
     * accent 0xFF7F94DD lightened by 0.35 becomes red 127+45, green 148+37, blue 221+12, giving
     * 0xFFACB9E9.
     */
    private static int lighten(int argb, float amount) {
        amount = Math.max(0f, Math.min(1f, amount));
        int red = (argb >> 16) & 0xFF;
        int green = (argb >> 8) & 0xFF;
        int blue = argb & 0xFF;
        red += Math.round((255 - red) * amount);
        green += Math.round((255 - green) * amount);
        blue += Math.round((255 - blue) * amount);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Scales each RGB channel by 1 - amount: with the default accent, hudSliderBg's 0.60 gives
     * 127*0.4=51, 148*0.4=59, 221*0.4=88, that is 0xFF333B58.
     */
    private static int darken(int argb, float amount) {
        amount = Math.max(0f, Math.min(1f, amount));
        int red = Math.round(((argb >> 16) & 0xFF) * (1f - amount));
        int green = Math.round(((argb >> 8) & 0xFF) * (1f - amount));
        int blue = Math.round((argb & 0xFF) * (1f - amount));
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }
}
