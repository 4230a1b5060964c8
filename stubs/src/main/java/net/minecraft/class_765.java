// Stand-in for Minecraft 1.21.4 class_765 (LightmapTextureManager, intermediary name): only the members this project calls.
package net.minecraft;

public class class_765 {
    public static int method_23687(int block, int sky) { return block << 4 | sky << 20; }
}
