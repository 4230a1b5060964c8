// Stand-in for Minecraft 1.21.4 class_4608 (OverlayTexture, intermediary name): only the members this project calls.
package net.minecraft;

public class class_4608 {
    public static final int field_21444 = 10 << 16;
}
