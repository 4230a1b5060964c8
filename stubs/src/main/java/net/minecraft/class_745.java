// Stand-in for Minecraft 1.21.4 class_745 (OtherClientPlayerEntity): any player in the client world other than the local one.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_745 extends class_742 {
    public class_745(class_638 world, GameProfile profile) { super(world, profile); }
}
