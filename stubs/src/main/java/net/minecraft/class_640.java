// Stand-in for Minecraft 1.21.4 class_640 (PlayerListEntry): a tab-list row with profile, latency, display name and skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;
    private final int latency;
    private final class_2561 displayName;
    private final class_8685 skinTextures;

    public class_640(GameProfile profile, int latency, class_2561 displayName) {
        this.profile = profile;
        this.latency = latency;
        this.displayName = displayName;
        // This always gives the default skin for the id; Minecraft's entry loads the profile's own
        // skin and uses the default only until that arrives.
        this.skinTextures = class_1068.method_4648(profile.getId());
    }

    public GameProfile method_2966() { return profile; }
    public int method_2959() { return latency; }
    public class_2561 method_2971() { return displayName; }
    public class_8685 method_52810() { return skinTextures; }
}
