/*
 * Draws a countdown over every player-inventory slot whose item is on cooldown, both on the hotbar
 * and inside open container screens. The two public entry points work out where each slot sits on
 * screen and pass its stack to a shared per-slot renderer. That renderer reads the remaining time
 * from the player's cooldown manager through accessor interfaces, then picks a colour by urgency
 * and formats the text. The static INSTANCE, set by the constructor, lets these static hooks check
 * whether the module is enabled, so nothing draws before an instance exists.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.mixins.accessors.HandledScreenAccessor;
import fun.quasaza.mixins.accessors.ItemCooldownEntryAccessor;
import fun.quasaza.mixins.accessors.ItemCooldownManagerAccessor;
import fun.quasaza.systems.hud.HudBottomInset;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.utils.font.CustomFontRenderer;

import java.util.Locale;
import java.util.Map;

import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1796;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

@Register(
        name = "Cooldowns",
        id = "cooldowns",
        description = "Таймер КД предметов",
        category = Category.VISUAL)
public class Cooldowns extends fun.quasaza.systems.modules.Module {
    private static Cooldowns INSTANCE;

    public Cooldowns() {
        INSTANCE = this;
    }

    public static void renderHotbarOverlay(class_332 ctx, float tickDelta) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || mc.field_1724 == null) return;
        int sw = ctx.method_51421();
        int sh = ctx.method_51443();
        // Centres a 180-pixel row of nine slots spaced 20 pixels apart: a 480-wide screen gives
        // 240 - 90 = 150.
        int baseX = sw / 2 - 90;
        // Places the row 16 + 3 pixels above the bottom edge, raised further by whatever inset
        // HudBottomInset reports.
        int baseY = Math.round(sh - 16 - 3 - HudBottomInset.current());
        for (int i = 0; i < 9; i++) {
            class_1799 stack = mc.field_1724.method_31548().method_5438(i);
            renderCooldownForSlot(ctx, tickDelta, stack, baseX + i * 20, baseY);
        }
    }

    public static void renderInventoryOverlay(class_332 ctx, float tickDelta, class_465<?> screen) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || mc.field_1724 == null) return;
        var accessor = (HandledScreenAccessor) screen;
        int left = accessor.enough$getX();
        int top = accessor.enough$getY();
        for (class_1735 slot : screen.method_17577().field_7761) {
            // Keeps only slots backed by the player's own inventory, so the slots of a chest or
            // other container are skipped.
            if (slot.field_7871 != mc.field_1724.method_31548()) continue;
            if (!slot.method_7681()) continue;
            renderCooldownForSlot(ctx, tickDelta, slot.method_7677(), left + slot.field_7873, top + slot.field_7872);
        }
    }

    private static void renderCooldownForSlot(class_332 ctx, float tickDelta, class_1799 stack, int slotX, int slotY) {
        if (stack.method_7960()) return;
        float remainingSec = getRemainingSeconds(stack.method_7909(), tickDelta);
        if (remainingSec <= 0.0F) return;
        int color = getAdaptiveColor(remainingSec);
        String text = formatRemaining(remainingSec);
        CustomFontRenderer.drawText(
                ctx,
                text,
                slotX + 1.0F,
                slotY - 1.0F,
                6.0F,
                color,
                CustomFontRenderer.FontWeight.SEMIBOLD
        );
    }

    private static float getRemainingSeconds(class_1792 item, float tickDelta) {
        class_1796 manager = mc.field_1724.method_7357();
        class_1799 probe = item.method_7854();
        // Returning early here means the entries map is only read for items that are really
        // cooling down.
        if (!manager.method_7904(probe)) return 0.0F;
        var accessor = (ItemCooldownManagerAccessor) manager;
        Map<class_2960, Object> entries = accessor.enough$getEntries();
        // The entries are keyed by the item's registry identifier, so every stack of the same item
        // shares one timer.
        Object entry = entries.get(item.method_40131().method_40237().method_29177());
        if (entry == null) return 0.0F;
        int endTick = ((ItemCooldownEntryAccessor) entry).enough$getEndTick();
        // interpolate between ticks so the countdown is smooth
        float remainingTicks = Math.max(0.0F, endTick - (accessor.enough$getTick() + tickDelta));
        // Converts at 20 ticks per second: endTick 100, tick 90 and delta 0.5 leave 9.5 ticks,
        // which is 0.475 s.
        return remainingTicks / 20.0F;
    }

    private static int getAdaptiveColor(float sec) {
        // Red above 2 s, orange above 1 s, yellow above 0.45 s, and green for the last moment.
        if (sec > 2.0F) return 0xFFFF4D4D;
        if (sec > 1.0F) return 0xFFFFA53A;
        if (sec > 0.45F) return 0xFFFFFF66;
        return 0xFF7CFF7C;
    }

    private static String formatRemaining(float seconds) {
        if (seconds < 1.0F) {
            // Rounds to the nearest 50 ms: 0.473 s gives 473 / 50 = 9.46, which rounds to 9, so
            // the text is "450ms".
            int millis = Math.max(0, Math.round(seconds * 1000.0F / 50.0F) * 50);
            return millis + "ms";
        }
        if (seconds < 10.0F) return String.format(Locale.ROOT, "%.2fs", seconds);
        if (seconds < 60.0F) return String.format(Locale.ROOT, "%.1fs", seconds);
        // Rounds up, so 75.2 s becomes 76 and shows as "1:16".
        int whole = (int) Math.ceil(seconds);
        return String.format(Locale.ROOT, "%d:%02d", whole / 60, whole % 60);
    }
}
