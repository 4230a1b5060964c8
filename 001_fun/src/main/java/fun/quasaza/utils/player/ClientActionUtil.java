/*
 * Groups null-checked static helpers for client-side player actions: prefixed chat output,
 * commands, stack searches, item matching and slot clicks through the open screen handler. Methods
 * that need the player, world or interaction manager read them through the cached mc instance.
 * When those are missing, they return false, empty or nothing. The silentInventory flag is only
 * stored here, for other code to set and read.
 */
package fun.quasaza.utils.player;

import fun.quasaza.utils.font.TextGradientUtil;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.class_1268;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_7923;

public final class ClientActionUtil {

    private static final class_310 mc = class_310.method_1551();
    private static boolean silentInventory = false;

    private ClientActionUtil() {
    }

    public static boolean isSilentInventory() {
        return silentInventory;
    }

    public static void setSilentInventory(boolean value) {
        silentInventory = value;
    }

    public static boolean inGame() {
        return mc.field_1724 != null && mc.field_1687 != null;
    }

    public static void clientMessage(String message) {
        if (mc.field_1705 != null) {
            // The prefix is a gradient from 0x6D3BFF to 0xD2D5FF and the body is white. A null
            // message prints as the prefix alone.
            class_5250 prefix = TextGradientUtil.gradient("cryem » ", 0x6D3BFF, 0xD2D5FF);
            class_5250 body = class_2561.method_43470(message == null ? "" : message)
                    .method_10862(class_2583.field_24360.method_36139(0xFFFFFF));
            mc.field_1705.method_1743().method_1812(prefix.method_10852(body));
        }
    }

    public static void sendCommand(String command) {
        if (mc.field_1724 == null || mc.field_1724.field_3944 == null || command == null) return;
        String clean = command.trim();
        while (clean.startsWith("/")) clean = clean.substring(1);
        if (!clean.isBlank()) mc.field_1724.field_3944.method_45730(clean);
    }

    public static Optional<Integer> findHotbar(Predicate<class_1799> predicate) {
        if (mc.field_1724 == null) return Optional.empty();
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960() && predicate.test(stack)) return Optional.of(i);
        }
        return Optional.empty();
    }

    public static Optional<Integer> findInventory(Predicate<class_1799> predicate) {
        if (mc.field_1724 == null) return Optional.empty();
        // Hotbar indexes 0 to 8 are checked first, so they win ties. The result is an inventory
        // index, not a screen slot.
        for (int i = 0; i < mc.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960() && predicate.test(stack)) return Optional.of(i);
        }
        return Optional.empty();
    }

    public static void selectHotbar(int slot) {
        if (mc.field_1724 != null && slot >= 0 && slot <= 8) mc.field_1724.method_31548().field_7545 = slot;
    }

    public static boolean useSelected() {
        if (!inGame() || mc.field_1761 == null) return false;
        // True means the main-hand use was issued, not that it had any effect.
        mc.field_1761.method_2919(mc.field_1724, class_1268.field_5808);
        return true;
    }

    public static boolean isItemId(class_1799 stack, String id) {
        if (stack == null || stack.method_7960() || id == null || id.isBlank()) return false;
        class_2960 identifier = class_7923.field_41178.method_10221(stack.method_7909());
        // The full namespaced id is needed, such as "minecraft:stone". Case is ignored, but
        // "stone" alone never matches.
        return identifier != null && identifier.toString().equalsIgnoreCase(id);
    }

    public static boolean contains(class_1799 stack, String text) {
        if (stack == null || stack.method_7960() || text == null) return false;
        // Matches against the id plus the display name, such as "minecraft:diamond_sword diamond
        // sword". An empty text matches any non-empty stack.
        String full = (class_7923.field_41178.method_10221(stack.method_7909()) + " " + stack.method_7964().getString()).toLowerCase(Locale.ROOT);
        return full.contains(text.toLowerCase(Locale.ROOT));
    }

    public static int inventoryToScreenSlot(int inventorySlot) {
        // Hotbar indexes 0 to 8 map to screen slots 36 to 44, so 3 becomes 39. Other indexes pass
        // through unchanged.
        return inventorySlot >= 0 && inventorySlot <= 8 ? 36 + inventorySlot : inventorySlot;
    }

    public static boolean swapToHotbar(int inventorySlot, int hotbarSlot) {
        if (!inGame() || mc.field_1761 == null || hotbarSlot < 0 || hotbarSlot > 8) return false;
        int screenSlot = -1;
        // Finds the open handler's slot that is backed by the player inventory at this index. If
        // there is no such slot, nothing is clicked and false is returned.
        for (class_1735 slot : mc.field_1724.field_7512.field_7761) {
            if (slot.field_7871 == mc.field_1724.method_31548() && slot.method_34266() == inventorySlot) {
                screenSlot = slot.field_7874;
                break;
            }
        }
        if (screenSlot < 0) return false;
        mc.field_1761.method_2906(mc.field_1724.field_7512.field_7763, screenSlot, hotbarSlot, class_1713.field_7791, mc.field_1724);
        return true;
    }

    public static boolean swapToOffhand(int inventorySlot) {
        if (!inGame() || mc.field_1761 == null) return false;
        int screenSlot = inventoryToScreenSlot(inventorySlot);
        int syncId = mc.field_1724.field_7512.field_7763;
        // Makes three pickup clicks: lift the source stack, drop it into screen slot 45 while
        // picking up what was there, then put that back in the source slot. Indexes past 8 are
        // used as screen slots unchanged.
        mc.field_1761.method_2906(syncId, screenSlot, 0, class_1713.field_7790, mc.field_1724);
        mc.field_1761.method_2906(syncId, 45, 0, class_1713.field_7790, mc.field_1724);
        mc.field_1761.method_2906(syncId, screenSlot, 0, class_1713.field_7790, mc.field_1724);
        return true;
    }
}
