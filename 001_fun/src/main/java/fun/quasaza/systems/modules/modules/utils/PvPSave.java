/*
 * Tracks whether the player is in a PvP fight and uses that state to hold back a "/hub" command or
 * a game exit. recordAttack notes a hit on a player entity, and confirmDamage turns it into a
 * 30-second PvP window only if damage to the same entity id arrives within 1.5 seconds. While the
 * window is open, blockCommand swallows the first "/hub" and lets an identical repeat through
 * within 5 seconds, and requestExit shows a yes/no prompt instead of exiting. onTick expires stale
 * state, and reset clears everything when the player leaves the game or the module is disabled.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.utils.player.ClientActionUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.Locale;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_410;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

@Register(
        name = "PvP Save",
        id = "pvp_save",
        description = "Защищает от случайного выхода во время PvP",
        category = Category.UTILS
)
public final class PvPSave extends fun.quasaza.systems.modules.Module {
    /**
     * Length of the window opened by each confirmed hit; a later confirmed hit restarts it from
     * that moment.
     */
    private static final long PVP_DURATION_MS = 30_000L;
    /**
     * Largest allowed gap between recordAttack and the matching confirmDamage: a hit at 10 000 ms
     * with damage at 11 200 ms (gap 1 200) counts, while damage at 11 600 ms (gap 1 600) does not.
     */
    private static final long ATTACK_CONFIRM_WINDOW_MS = 1_500L;

    /**
     * Set by the constructor so the static hooks can reach module state; active() hands it out
     * only while the module is enabled.
     */
    private static PvPSave instance;

    /**
     * -1 means no pending hit; otherwise holds the entity id that confirmDamage compares against.
     */
    private int pendingTargetId = -1;
    private long pendingAttackAt;
    /**
     * Epoch millis at which PvP ends; 0 reads as not in PvP because the current time is always
     * larger.
     */
    private long pvpUntil;
    /**
     * Normalized name of the last blocked command, kept so that an identical repeat within 5 s
     * passes; null when none is pending.
     */
    private String blockedCommand;
    private long blockedCommandAt;
    /**
     * Once set, requestExit stops intercepting until reset, so the exit action started after
     * confirmation is not caught a second time.
     */
    private boolean exitBypass;

    public PvPSave() {
        instance = this;
    }

    /**
     * Only player targets are recorded, and a new attack overwrites any earlier pending target.
     */
    public static void recordAttack(class_1297 target) {
        PvPSave module = active();
        if (module == null || !(target instanceof class_1657)) return;

        module.pendingTargetId = target.method_5628();
        module.pendingAttackAt = System.currentTimeMillis();
    }

    /**
     * PvP starts or is extended only when the damaged entity is the pending target and the damage
     * falls inside the confirm window.
     */
    public static void confirmDamage(int entityId, int sourceEntityId) {
        PvPSave module = active();
        if (module == null) return;

        long now = System.currentTimeMillis();
        long attackAt = module.pendingAttackAt;
        if (module.pendingTargetId != entityId || now - attackAt > ATTACK_CONFIRM_WINDOW_MS) return;

        module.pvpUntil = now + PVP_DURATION_MS;
        // Clearing the target means one recorded hit can confirm only once.
        module.pendingTargetId = -1;
    }

    /**
     * Returns true when the caller should drop the command; only "hub" is protected, in any case,
     * with or without leading slashes or arguments, and only while in PvP.
     */
    public static boolean blockCommand(String command) {
        PvPSave module = active();
        if (module == null || !module.isInPvP() || !isProtectedCommand(command)) return false;

        String normalizedCommand = normalizeCommand(command);
        long now = System.currentTimeMillis();
        // A repeated command within the grace period is let through
        if (normalizedCommand.equals(module.blockedCommand) && now - module.blockedCommandAt <= 5_000L) {
            // Clearing here means a third attempt is blocked again and restarts the grace period.
            module.blockedCommand = null;
            return false;
        }

        // Example: "/hub" at 0 ms is blocked; "/HUB lobby" at 3 000 ms normalizes to "hub" and
        // passes; the same command at 6 000 ms would be blocked again.
        module.blockedCommand = normalizedCommand;
        module.blockedCommandAt = now;
        ClientActionUtil.clientMessage(ClientLanguage.text("chat.pvp_save.blocked", "Вы в PvP. Повторите /%s, чтобы выполнить команду.").formatted(normalizedCommand));
        return true;
    }

    /**
     * Returns true when the exit was intercepted and the prompt was shown, so the caller must skip
     * its own exit.
     */
    public static boolean requestExit(class_437 returnScreen, Runnable exitAction) {
        PvPSave module = active();
        if (module == null || !module.isInPvP() || module.exitBypass) return false;

        class_310 mc = class_310.method_1551();
        long remainingMs = module.pvpUntil - System.currentTimeMillis();
        // Rounds up to whole seconds with a floor of 1: 12 001 ms left gives (12 001 + 999) / 1000
        // = 13, and an almost-elapsed window still shows 1.
        long seconds = Math.max(1L, (remainingMs + 999L) / 1000L);
        // Clears the GLFW close request so the window stays open while the prompt is displayed.
        GLFW.glfwSetWindowShouldClose(mc.method_22683().method_4490(), false);
        // On confirm, the bypass is set before exitAction runs so that any nested requestExit
        // returns false; on decline, returnScreen is restored.
        mc.method_1507(new class_410(confirmed -> {
            if (confirmed) {
                module.exitBypass = true;
                exitAction.run();
            } else {
                mc.method_1507(returnScreen);
            }
        }, class_2561.method_43470(ClientLanguage.text("ui.pvp_save.exit_title", "Выйти во время PvP?")), class_2561.method_43470(ClientLanguage.text("ui.pvp_save.exit_message", "До конца PvP осталось %d сек.").formatted(seconds)), class_2561.method_43470(ClientLanguage.text("ui.pvp_save.confirm", "Да, выйти")), class_2561.method_43470(ClientLanguage.text("ui.common.no", "Нет"))));
        return true;
    }

    public static boolean isExitBypassed() {
        PvPSave module = active();
        return module != null && module.exitBypass;
    }

    @Override
    protected void onDisable() {
        reset();
    }

    @Override
    public void onTick() {
        long now = System.currentTimeMillis();
        // Outside a game every field is cleared, exitBypass included, so the next session starts
        // unprotected and unbypassed.
        if (!isInGame()) {
            reset();
            return;
        }

        // Each of these lines expires one piece of state on its own timeout, so stale values never
        // carry into a later fight.
        if (now - pendingAttackAt > ATTACK_CONFIRM_WINDOW_MS) pendingTargetId = -1;
        if (now >= pvpUntil) pvpUntil = 0L;
        if (now - blockedCommandAt > 5_000L) blockedCommand = null;
    }

    private boolean isInPvP() {
        return System.currentTimeMillis() < pvpUntil;
    }

    private void reset() {
        pendingTargetId = -1;
        pendingAttackAt = 0L;
        pvpUntil = 0L;
        blockedCommand = null;
        blockedCommandAt = 0L;
        exitBypass = false;
    }

    private static PvPSave active() {
        return instance != null && instance.isEnabled() ? instance : null;
    }

    private static boolean isProtectedCommand(String command) {
        return normalizeCommand(command).equals("hub");
    }

    /**
     * Example: "  //Hub Lobby" becomes "hub"; null becomes "", which never equals "hub".
     */
    private static String normalizeCommand(String command) {
        if (command == null) return "";

        String normalized = command.trim().toLowerCase(Locale.ROOT);

        while (normalized.startsWith("/")) {
            normalized = normalized.substring(1);
        }

        int space = normalized.indexOf(' ');
        return space < 0 ? normalized : normalized.substring(0, space);
    }
}
