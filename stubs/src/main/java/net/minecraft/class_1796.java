// Stand-in for Minecraft 1.21.4 class_1796 (ItemCooldownManager): cooldown entries (start and end tick) keyed by the item's id, and the current tick, which the host advances each client tick.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    private final Map<class_2960, class_1797> field_8024 = new HashMap<>();
    private int field_8025;

    public boolean method_7904(class_1799 stack) {
        class_1797 entry = field_8024.get(class_7923.field_41178.method_10221(stack.method_7909()));
        return entry != null && entry.comp_3084() > field_8025;
    }

    // The server's cooldown for an item: from now for the given ticks.
    public void set(class_1792 item, int ticks) { field_8024.put(class_7923.field_41178.method_10221(item), new class_1797(field_8025, field_8025 + ticks)); }

    /**
     * Only advances the tick; expired entries stay in the map, while Minecraft's update also
     * removes entries whose end tick has passed.
     */
    public void tick() { field_8025++; }

    record class_1797(int comp_3083, int comp_3084) {
    }
}
