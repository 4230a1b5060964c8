/*
 * Drives fade and slide animations for vanilla UI pieces: chat input, chat messages, the debug
 * HUD, the player list and camera distance. Static mark* hooks record the time an event happened,
 * but only when the module is enabled (checked through active()). Render code then reads progress
 * values from 0 to 1, worked out from the time elapsed since that mark. The player list and
 * perspective are handled differently: callers push the desired state every frame through update*
 * calls, and a TimedToggle eases from the current value toward the target.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.utils.render.RenderUtil;

@Register(name = "Animations", id = "animations", description = "Анимирует стандартный интерфейс Minecraft", category = Category.VISUAL)
public class Animations extends fun.quasaza.systems.modules.Module {
    public static Animations INSTANCE;

    public final BooleanSetting chatInputAnimation = add(new BooleanSetting("Поле чата", "chat_input_animation", "Анимация открытия поля чата", true));
    public final BooleanSetting chatMessageAnimation = add(new BooleanSetting("Сообщения чата", "chat_message_animation", "Анимация новых сообщений чата", true));
    public final BooleanSetting debugHudAnimation = add(new BooleanSetting("F3", "debug_hud_animation", "Плавное появление debug HUD", true));
    public final BooleanSetting vanillaTabAnimation = add(new BooleanSetting("Vanilla TAB", "vanilla_tab_animation", "Плавное открытие стандартного списка игроков", true));
    public final BooleanSetting perspectiveAnimation = add(new BooleanSetting("Перспектива", "perspective_animation", "Плавная смена дистанции камеры от первого к третьему лицу", true));

    private static final long VANILLA_TAB_DURATION_MS = 350L;
    private static final long PERSPECTIVE_DURATION_MS = 500L;

    private long chatOpenedAtMs = 0L;
    private long chatMessageAtMs = 0L;
    private long debugHudChangedAtMs = 0L;
    private boolean debugHudTargetVisible = false;
    private final TimedToggle playerList = new TimedToggle();
    private final TimedToggle perspective = new TimedToggle();

    public Animations() {
        INSTANCE = this;
    }

    /**
     * Returns null when no instance exists yet or the module is disabled, so every mark* hook
     * silently does nothing in those cases.
     */
    public static Animations active() {
        return INSTANCE != null && INSTANCE.isEnabled() ? INSTANCE : null;
    }

    public static void markChatOpened() {
        Animations module = active();
        if (module != null && module.chatInputAnimation.get()) module.chatOpenedAtMs = System.currentTimeMillis();
    }

    public static void markChatMessage() {
        Animations module = active();
        if (module != null && module.chatMessageAnimation.get()) module.chatMessageAtMs = System.currentTimeMillis();
    }

    public static void markDebugHudOpened() {
        markDebugHudToggled(true);
    }

    /**
     * The target visibility is stored even when the animation setting is off, because
     * shouldRenderDebugHud falls back to it; the timestamp is taken only when the animation is on.
     */
    public static void markDebugHudToggled(boolean visible) {
        Animations module = active();
        if (module != null) {
            module.debugHudTargetVisible = visible;
            if (module.debugHudAnimation.get()) module.debugHudChangedAtMs = System.currentTimeMillis();
        }
    }

    public float chatOpenProgress(boolean focused) {
        if (!chatInputAnimation.get()) return 1f;
        // Progress is rebuilt from the open timestamp on each call; 130 ms after opening, the raw
        // value is 130/260 = 0.5 before easing.
        if (focused && chatOpenedAtMs > 0L) return progress(chatOpenedAtMs, 260f);
        return 1f;
    }

    public float chatMessageProgress() {
        if (!chatMessageAnimation.get()) return 1f;
        if (chatMessageAtMs <= 0L) return 1f;
        return progress(chatMessageAtMs, 310f);
    }

    public float debugHudProgress() {
        if (!debugHudAnimation.get()) return 1f;
        // Before the first toggle there is nothing to animate, so the value snaps straight to the
        // target.
        if (debugHudChangedAtMs <= 0L) return debugHudTargetVisible ? 1f : 0f;
        float progress = progress(debugHudChangedAtMs, 430f);
        // When hiding, the eased progress is inverted, so the HUD fades from 1 down to 0.
        return debugHudTargetVisible ? progress : 1f - progress;
    }

    public boolean shouldRenderDebugHud() {
        if (!debugHudAnimation.get()) return debugHudTargetVisible;
        // Keeps the HUD drawn while it fades out, until progress falls to 0.001 or below.
        return debugHudTargetVisible || debugHudProgress() > 0.001f;
    }

    public void updatePlayerListShown(boolean shown) {
        playerList.setTarget(shown, VANILLA_TAB_DURATION_MS);
        playerList.update();
    }

    public float playerListProgress() {
        return vanillaTabAnimation.get() ? playerList.value() : 1f;
    }

    public boolean shouldRenderPlayerList() {
        return !vanillaTabAnimation.get() || playerList.renderable();
    }

    public void updatePerspective(boolean thirdPerson) {
        perspective.setTarget(thirdPerson, PERSPECTIVE_DURATION_MS);
        perspective.update();
    }

    public float perspectiveDistance(float vanillaDistance) {
        if (!perspectiveAnimation.get()) return vanillaDistance;
        float progress = perspective.value();
        // Interpolates from a distance of 1 up to vanillaDistance; for example, vanilla 4 at
        // progress 0.5 gives 1 + 3 * 0.5 = 2.5.
        return 1f + (vanillaDistance - 1f) * progress;
    }

    private float progress(long startedAtMs, float durationMs) {
        // The elapsed time can exceed the duration, so the eased result is clamped to 0..1.
        float raw = (System.currentTimeMillis() - startedAtMs) / durationMs;
        return Math.max(0f, Math.min(1f, RenderUtil.easeInOutCubic(raw)));
    }

    /**
     * Eases a value between 0 and 1 toward a boolean target and reports whether anything still
     * needs drawing during a fade-out.
     */
    private static final class TimedToggle {
        private float value;
        private float startValue;
        private float targetValue;
        private long startTimeMs;
        private long durationMs = 200L;
        private boolean targetVisible;
        /**
         * Stays true from a target change until a hide animation has finished at zero.
         */
        private boolean renderable;

        private TimedToggle() {
            this(false);
        }

        private TimedToggle(boolean visible) {
            this.value = visible ? 1f : 0f;
            this.startValue = this.value;
            this.targetValue = this.value;
            this.targetVisible = visible;
            this.renderable = visible;
        }

        private void setTarget(boolean visible, long durationMs) {
            // Forcing the duration to at least 1 ms keeps update from dividing by zero.
            durationMs = Math.max(1L, durationMs);
            // Callers pass the same target every frame, so an unchanged target and duration must
            // not restart the animation.
            if (visible == targetVisible && this.durationMs == durationMs) return;
            this.durationMs = durationMs;
            // Starting from the current value lets a reversal midway, for example from 0.4 back to
            // 0, continue smoothly instead of jumping.
            this.startValue = value;
            this.targetValue = visible ? 1f : 0f;
            this.startTimeMs = System.currentTimeMillis();
            this.targetVisible = visible;
            this.renderable = true;
        }

        private void update() {
            // A start time of 0 marks the toggle as idle, both before the first target is set and
            // after an animation ends.
            if (startTimeMs == 0L) return;
            float raw = (float) (System.currentTimeMillis() - startTimeMs) / durationMs;
            if (raw >= 1f) {
                value = targetValue;
                startTimeMs = 0L;
                // Once finished, a hidden toggle whose value has reached about zero stops being
                // renderable.
                renderable = targetVisible || value > 0.001f;
                return;
            }
            float eased = RenderUtil.easeInOutQuad(Math.max(0f, Math.min(1f, raw)));
            // With a start of 0.4, a target of 0 and 175 of 350 ms elapsed, the raw value is 0.5,
            // and the value is 0.4 minus 0.4 times the eased 0.5.
            value = startValue + (targetValue - startValue) * eased;
        }

        private float value() {
            return Math.max(0f, Math.min(1f, value));
        }

        private boolean renderable() {
            return renderable || value > 0.001f;
        }
    }
}
