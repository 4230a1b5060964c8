// Stand-in for Minecraft 1.21.4 class_7923 (Registries): the item, status-effect and sound-event registries; loading this class loads the constants that fill them.
package net.minecraft;

import java.lang.invoke.MethodHandles;

public class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60655("minecraft", "item"), class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_2960.method_60655("minecraft", "mob_effect"));
    public static final class_2378<class_3414> field_41172 = new class_2378<>(class_2960.method_60655("minecraft", "sound_event"));

    static {
        try {
            MethodHandles.lookup().ensureInitialized(class_1802.class);
            MethodHandles.lookup().ensureInitialized(class_1294.class);
            MethodHandles.lookup().ensureInitialized(class_3417.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
