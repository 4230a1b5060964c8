/*
 * Swaps between two configurable items (talisman and sphere) on a key press, using a short
 * sequence spread over ticks. The static onKey reaches the module through INSTANCE and calls
 * startSwap. startSwap picks the wanted item and starts one of two paths: a hotbar path, tracked
 * by swapStep and swapDelay, or an inventory path, tracked by pendingInvSlot and invDelay, which
 * opens a class_490 screen. onTick advances the active path, checking the inventory path first.
 * clearAll resets both paths on leaving the game, on disable, or when the screen closes early.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.utils.player.ClientActionUtil;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2846;
import net.minecraft.class_490;

@Register(name = "Auto Swap", id = "item_swap", description = "Свап талисмана и сферы в левой руке", category = Category.UTILS)
public class ItemSwap extends Module {

    // Ссылка на инстанс — нужна для static onKey()
    private static ItemSwap INSTANCE;

    /**
     * These strings are both the option list for from and to and the exact case labels in
     * predicateForName, so renaming one here without the switch leaves that option with an
     * always-false predicate.
     */
    private static final String[] ITEMS = {"Талисман", "Сфера"};

    // Settings
    private final ModeSetting from = add(new ModeSetting(
            "С", "from",
            "Предмет, который будет взят в левую руку", "Талисман", ITEMS
    ));

    /**
     * If from and to hold the same item, getTargetName returns that item whichever branch it
     * takes.
     */
    private final ModeSetting to = add(new ModeSetting(
            "На", "to",
            "Предмет, который будет взят, если в левой руке уже первый", "Сфера", ITEMS
    ));

    // Клавиша запуска свапа
    private final BindSetting bind = add(new BindSetting("Клавиша", "bind", -1));

    // State machine
    private int swapStep = -1;
    /**
     * onTick post-decrements this counter, so a value of 2 skips two ticks and runs the step on
     * the third.
     */
    private int swapDelay;
    /**
     * Written into field_7545 in step 0.
     */
    private int targetHotbarSlot;
    /**
     * Restored into field_7545 in step 2, so the selection returns to where it was before the key
     * press.
     */
    private int originalHotbarSlot;
    /**
     * A value of 0 or more means the inventory path is active; -1 means it is idle.
     */
    private int pendingInvSlot = -1;
    /**
     * Counted like swapDelay, so 3 waits three ticks with the screen open before the first
     * swapToOffhand attempt.
     */
    private int invDelay;

    public ItemSwap() {
        // onKey does nothing until an instance has been constructed.
        INSTANCE = this;
    }

    // ── Обработка нажатия клавиши ────────────────────────────────────────────
    public static void onKey(int key) {
        // Проверяем, совпал ли keyCode с нашим бинд-значением
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        if (!INSTANCE.bind.isKey(key) || !ClientActionUtil.inGame()) return;
        INSTANCE.startSwap();
    }

    // ── Логика свапа ─────────────────────────────────────────────────────────
    private void startSwap() {
        // Ignores presses only while the hotbar sequence is running.
        if (swapStep >= 0) return; // уже идёт

        String target = getTargetName();
        Predicate<class_1799> pred = predicateForName(target);

        // The hotbar is searched first, so a copy there is used without opening any screen.
        Optional<Integer> hotbar = ClientActionUtil.findHotbar(pred);
        if (hotbar.isPresent()) {
            targetHotbarSlot = hotbar.get();
            // Saves the current selection before step 0 overwrites it.
            originalHotbarSlot = mc.field_1724.method_31548().field_7545;
            swapStep = 0;
            swapDelay = 2;
            return;
        }

        Optional<Integer> inv = ClientActionUtil.findInventory(pred);
        if (inv.isPresent()) {
            pendingInvSlot = inv.get();
            invDelay = 3;
            // Silent inventory на время свапа
            ClientActionUtil.setSilentInventory(true);
            // Открываем инвентарь игрока
            mc.method_1507(new class_490(mc.field_1724));
            stopMovement();
        } else {
            // Neither search found the item, so no state changes and only a chat message is shown.
            ClientActionUtil.clientMessage("Нет §c" + target + " §fв инвентаре");
        }
    }

    private String getTargetName() {
        String f = from.get();
        String t = to.get();
        class_1799 offhand = mc.field_1724.method_6079();
        // With from = Талисман and to = Сфера, if the method_6079 stack matches Талисман the
        // target is Сфера; for any other stack, including an empty one, the target is Талисман.
        return matches(offhand, f) ? t : f;
    }

    // ── Тик ──────────────────────────────────────────────────────────────────
    @Override
    public void onTick() {
        if (!ClientActionUtil.inGame()) { clearAll(); return; }

        // ── Фаза: свап из инвентаря через открытый инвентарь ────────────────
        if (pendingInvSlot >= 0) {
            stopMovement();
            // The screen was closed or replaced, so the inventory path is abandoned.
            if (!(mc.field_1755 instanceof class_490)) {
                // Инвентарь закрыт — сбрасываем всё
                clearAll();
                return;
            }
            // Ждём задержку перед свапом
            if (invDelay-- > 0) return;
            // If this returns false, the screen stays open and the swap is retried every tick.
            // invDelay is already negative at that point, so there is no further wait.
            boolean swapped = ClientActionUtil.swapToOffhand(pendingInvSlot);
            if (swapped) {
                pendingInvSlot = -1;
                ClientActionUtil.setSilentInventory(false);
                // Закрываем инвентарь
                mc.method_1507(null);
            }
            // Если свап не удался — пробуем в следующем тике
            return;
        }

        // ── Фаза: свап через хотбар ──────────────────────────────────────────
        if (swapStep >= 0) {
            stopMovement();
            if (swapDelay-- > 0) return;

            // Each step is separated by swapDelay = 2, so after a press step 0 runs on tick 3,
            // step 1 on tick 6 and step 2 on tick 9.
            switch (swapStep) {
                case 0 -> {
                    mc.field_1724.method_31548().field_7545 = targetHotbarSlot;
                    swapStep = 1;
                    swapDelay = 2;
                }
                case 1 -> {
                    // Step 1 sends a class_2846 with action field_12969 at position field_10980
                    // and direction field_11033 through field_3944, while the target slot is
                    // selected.
                    mc.field_1724.field_3944.method_52787(new class_2846(
                            class_2846.class_2847.field_12969,
                            class_2338.field_10980,
                            class_2350.field_11033
                    ));
                    swapStep = 2;
                    swapDelay = 2;
                }
                case 2 -> {
                    mc.field_1724.method_31548().field_7545 = originalHotbarSlot;
                    swapStep = -1;
                }
            }
        }
    }

    @Override
    protected void onDisable() {
        clearAll();
    }

    // ── Утилиты ──────────────────────────────────────────────────────────────
    private void clearAll() {
        // Neither the selected hotbar slot nor an open screen is touched here, so aborting after
        // step 0 keeps targetHotbarSlot selected.
        swapStep = -1;
        swapDelay = 0;
        pendingInvSlot = -1;
        invDelay = 0;
        ClientActionUtil.setSilentInventory(false);
    }

    private void stopMovement() {
        // null-safe
        if (mc.field_1724 == null || mc.field_1724.field_3913 == null) return;
        // Called on every tick while either path is active, so these zeroes are reapplied each
        // tick.
        mc.field_1724.field_3913.field_3905 = 0;
        mc.field_1724.field_3913.field_3907 = 0;
    }

    private static Predicate<class_1799> predicateForName(String name) {
        return switch (name) {
            case "Талисман" -> s -> s.method_31574(class_1802.field_8288);
            case "Сфера"    -> s -> s.method_31574(class_1802.field_8575);
            // An unknown name matches nothing, so both searches fail and the "not found" message
            // is shown.
            default         -> s -> false;
        };
    }

    private static boolean matches(class_1799 stack, String name) {
        return predicateForName(name).test(stack);
    }
}
