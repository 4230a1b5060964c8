/*
 * Reports items newly gained in the player's inventory to chat by comparing snapshots taken each
 * tick. snapshotInventory totals stack counts per registry id and display name. onTick diffs that
 * snapshot against lastCounts, prints one message per key whose total rose, then replaces
 * lastCounts with the snapshot. The first tick after enabling, disabling or leaving the world only
 * records a baseline, so items already held are not reported.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.utils.player.ClientActionUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_7923;

@Register(name = "Item Pickup Logger", id = "item_pickup_logger", description = "Логирует в чат подобранные предметы", category = Category.UTILS)
public class ItemPickupLogger extends Module {

    /**
     * When on, only items whose display name contains one of DONATE_KEYWORDS are reported.
     */
    private final BooleanSetting donateOnly = add(new BooleanSetting("Только донатные", "donate_only", false));

    /**
     * isDonateItem matches these as substrings of the lowercased display name.
     */
    private static final Set<String> DONATE_KEYWORDS = Set.of(
        "крушитель", "сфера", "талисман", "святая вода", "хлопушка",
        "радиация", "зелье паладина", "зелье гнева", "зелье ассасина",
        "божья аура", "дезориентация", "явная пыль", "огненный смерч", "снежок заморозки"
    );

    /**
     * Holds totals from the previous tick, keyed "registryId|displayName". It is meaningful only
     * while initialized is true.
     */
    private final Map<String, Integer> lastCounts = new HashMap<>();
    private boolean initialized = false;

    @Override
    protected void onEnable() {
        initialized = false;
        lastCounts.clear();
    }

    @Override
    protected void onDisable() {
        initialized = false;
        lastCounts.clear();
    }

    @Override
    public void onTick() {
        if (mc.field_1724 == null || mc.field_1687 == null) {
            initialized = false;
            lastCounts.clear();
            return;
        }

        Map<String, Integer> current = snapshotInventory();

        if (!initialized) {
            lastCounts.clear();
            lastCounts.putAll(current);
            initialized = true;
            return;
        }

        for (Map.Entry<String, Integer> entry : current.entrySet()) {
            int before = lastCounts.getOrDefault(entry.getKey(), 0);
            // Only increases are reported. If a key held 3 and now holds 5, added is 2 and "x2" is
            // printed; drops, slot moves that keep the total and keys that vanish print nothing.
            int added = entry.getValue() - before;
            if (added <= 0) continue;

            // Takes the text after the first '|' (the separator added in snapshotInventory) to
            // recover the display name.
            String name = entry.getKey().substring(entry.getKey().indexOf('|') + 1);
            if (donateOnly.get() && !isDonateItem(name)) continue;

            ClientActionUtil.clientMessage(
                ClientLanguage.text("chat.item_pickup.picked", "Подобран предмет: §d%s §7x%d")
                    .formatted(name, added)
            );
        }

        // Replaced even when a gain was filtered out, so that gain is not reported on a later
        // tick.
        lastCounts.clear();
        lastCounts.putAll(current);
    }

    private Map<String, Integer> snapshotInventory() {
        Map<String, Integer> counts = new HashMap<>();
        class_1661 inventory = mc.field_1724.method_31548();
        for (int i = 0; i < inventory.method_5439(); i++) {
            class_1799 stack = inventory.method_5438(i);
            if (stack == null || stack.method_7960()) continue;
            String name = stack.method_7964().getString();
            // Keying on both id and name keeps renamed items of one type apart, and merge sums
            // stacks spread over several slots.
            String key = class_7923.field_41178.method_10221(stack.method_7909()) + "|" + name;
            counts.merge(key, stack.method_7947(), Integer::sum);
        }
        return counts;
    }

    private static boolean isDonateItem(String name) {
        // Locale.ROOT keeps the lowercasing independent of the system locale.
        String lower = name.toLowerCase(Locale.ROOT);
        for (String kw : DONATE_KEYWORDS) {
            if (lower.contains(kw)) return true;
        }
        return false;
    }
}
