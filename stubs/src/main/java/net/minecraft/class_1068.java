// Stand-in for Minecraft 1.21.4 class_1068 (DefaultSkinHelper): the built-in skin a profile without one gets, picked from its uuid.
package net.minecraft;

import java.util.UUID;

public class class_1068 {
    public static class_8685 method_4648(UUID uuid) {
        // Two skins by hash parity; Minecraft chooses among more.
        return (uuid.hashCode() & 1) == 0
                ? new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"), class_8685.class_7920.field_41123)
                : new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/slim/alex.png"), class_8685.class_7920.field_41122);
    }
}
