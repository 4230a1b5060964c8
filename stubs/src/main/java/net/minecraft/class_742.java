// Stand-in for Minecraft 1.21.4 class_742 (AbstractClientPlayerEntity): a player in the client world; its skin comes from its tab-list entry.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_742 extends class_1657 {
    public class_742(class_638 world, GameProfile profile) { super(world, profile); }

    public class_8685 method_52814() {
        class_634 handler = class_310.method_1551() == null ? null : class_310.method_1551().method_1562();
        class_640 entry = handler == null ? null : handler.method_2871(method_5667());
        return entry == null ? class_1068.method_4648(method_5667()) : entry.method_52810();
    }
}
