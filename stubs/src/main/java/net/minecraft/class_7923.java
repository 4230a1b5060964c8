// Stand-in for Minecraft 1.21.4 class_7923 (Registries): the item and status-effect registries; loading this class loads the constants that fill them.
package net.minecraft;

import java.lang.invoke.MethodHandles;

public class class_7923 {
    public static final class_7922<class_1792> field_41178 = new class_7922<>(class_2960.method_60655("minecraft", "item"), class_2960.method_60655("minecraft", "air"));
    public static final class_2378<class_1291> field_41174 = new class_2378<>(class_2960.method_60655("minecraft", "mob_effect"));

    static {
        try {
            MethodHandles.lookup().ensureInitialized(class_1802.class);
            MethodHandles.lookup().ensureInitialized(class_1294.class);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
