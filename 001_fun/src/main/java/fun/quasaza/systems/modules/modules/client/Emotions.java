/*
 * Keeps the emotion wheel running: each tick advances EmotionWheelManager, and disabling the
 * module calls its stopLocalOnly. The key held to open the wheel comes from a bind setting
 * defaulting to V.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.emotions.EmotionWheelManager;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;

import org.lwjgl.glfw.GLFW;

@Register(
        name = "Emotions",
        id = "emotions",
        description = "Колесо анимаций персонажа",
        category = Category.CLIENT,
        enabledByDefault = true
)
public final class Emotions extends Module {
    /**
     * Set by the constructor, so getInstance returns null until a module is built and the most
     * recently constructed one after that.
     */
    private static Emotions instance;

    private final BindSetting wheelBind = add(new BindSetting(
            "Клавиша колеса",
            "wheel_bind",
            "Удерживайте для выбора анимации",
            GLFW.GLFW_KEY_V
    ));

    public Emotions() {
        instance = this;
        enableSilent();
    }

    public static Emotions getInstance() {
        return instance;
    }

    public int wheelKey() {
        return wheelBind.get();
    }

    @Override
    public void onTick() {
        EmotionWheelManager.getInstance().tick();
    }

    @Override
    protected void onDisable() {
        EmotionWheelManager.getInstance().stopLocalOnly();
    }
}
