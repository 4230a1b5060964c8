// Stand-in for Minecraft 1.21.4 class_337 (BossBarHud): the boss bars by id; drawing shows their names, stacked down to a third of the screen.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class class_337 {
    private final class_310 client;
    final Map<UUID, class_345> field_2060 = new LinkedHashMap<>();

    public class_337(class_310 client) {
        this.client = client;
    }

    // The server's boss bar packet that adds a bar.
    public void add(class_2561 name) { field_2060.put(UUID.randomUUID(), new class_345(name)); }

    public void method_1796(class_332 context) {
        if (field_2060.isEmpty()) return;
        int width = context.method_51421();
        int y = 12;
        for (class_345 bar : field_2060.values()) {
            // Only names are drawn; Minecraft also draws each bar's progress under its name.
            context.method_27534(client.field_1772, bar.method_5414(), width / 2, y - 9, 0xFFFFFF);
            y += 10 + 9;
            if (y >= context.method_51443() / 3) break;
        }
    }
}
