/*
 * Keeps the graffiti wheel running: each tick advances GraffitiManager, and disabling the module
 * cancels the wheel. It holds a wheel key defaulting to Z, a quick-place key defaulting to -1, and
 * a hidden string setting for the last used graffiti, read by lastAsset and written by
 * rememberAsset.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.graffiti.GraffitiManager;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.systems.modules.settings.StringSetting;

import org.lwjgl.glfw.GLFW;

@Register(
        name = "Graffiti",
        id = "graffiti",
        description = "Колесо граффити и размещение на блоках",
        category = Category.CLIENT,
        enabledByDefault = true
)
public final class Graffiti extends Module {
    /**
     * Set in the constructor; getInstance returns null before a module exists and the latest one
     * after.
     */
    private static Graffiti instance;

    private final BindSetting wheelBind = add(new BindSetting(
            "Клавиша колеса",
            "wheel_bind",
            "Удерживайте для выбора граффити",
            GLFW.GLFW_KEY_Z
    ));
    private final BindSetting quickBind = add(new BindSetting(
            "Быстрая установка",
            "quick_bind",
            "Сразу ставит последнее использованное граффити",
            -1
    ));
    /**
     * visibleWhen(() -> false) hides this value from the settings UI, so only rememberAsset
     * changes it.
     */
    private final StringSetting lastAsset = add((StringSetting) new StringSetting(
            "Последнее граффити",
            "last_asset",
            "",
            "",
            32,
            ""
    ).visibleWhen(() -> false));

    public Graffiti() {
        instance = this;
        enableSilent();
    }

    public static Graffiti getInstance() {
        return instance;
    }

    public int wheelKey() {
        return wheelBind.get();
    }

    public int quickKey() {
        return quickBind.get();
    }

    public String lastAsset() {
        return lastAsset.get();
    }

    /**
     * Stores the given string as it is; no check is made here on its content or length.
     */
    public void rememberAsset(String asset) {
        lastAsset.set(asset);
    }

    @Override
    public void onTick() {
        GraffitiManager.getInstance().tick();
    }

    @Override
    protected void onDisable() {
        GraffitiManager.getInstance().cancelWheel();
    }
}
