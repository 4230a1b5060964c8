// Stand-in for Minecraft 1.21.4 class_6367 (SimpleFramebuffer, intermediary name): only the members this project calls.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(int width, int height, boolean useDepth) {
        super(useDepth);
        resize(width, height);
    }
}
