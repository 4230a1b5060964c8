// Stand-in for Minecraft 1.21.4 class_355 (PlayerListHud): the Tab list of the server's players, drawn as their names.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_355 {
    private final class_310 field_2155;
    private class_2561 field_2153;
    private class_2561 field_2154;
    private boolean visible;

    public class_355(class_310 client) {
        this.field_2155 = client;
    }

    public void method_1921(boolean visible) { this.visible = visible; }

    public class_2561 method_1918(class_640 entry) {
        return entry.method_2971() != null ? entry.method_2971() : class_2561.method_43470(entry.method_2966().getName());
    }

    /**
     * Ignores the scoreboard and objective and sorts by name alone; the game also draws objective
     * scores and orders entries by list order, spectator mode and team first.
     */
    public void method_1919(class_332 context, int scaledWindowWidth, class_269 scoreboard, class_266 objective) {
        class_634 handler = field_2155.method_1562();
        if (handler == null) return;
        List<class_640> entries = new ArrayList<>(handler.method_45732());
        entries.sort(Comparator.comparing(entry -> entry.method_2966().getName(), String.CASE_INSENSITIVE_ORDER));
        int y = 10;
        if (field_2153 != null) {
            context.method_27534(field_2155.field_1772, field_2153, scaledWindowWidth / 2, y, 0xFFFFFF);
            y += 10;
        }
        for (class_640 entry : entries) {
            context.method_27534(field_2155.field_1772, method_1918(entry), scaledWindowWidth / 2, y, 0xFFFFFF);
            y += 9;
        }
        if (field_2154 != null) context.method_27534(field_2155.field_1772, field_2154, scaledWindowWidth / 2, y + 1, 0xFFFFFF);
    }
}
