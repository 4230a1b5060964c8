// Stand-in for Minecraft 1.21.4 class_276 (Framebuffer, intermediary name): only the members this project calls; GL ids come from GlStateManager's counters, nothing is drawn; writing into one is named.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;

public abstract class class_276 {
    public int field_1482;
    public int field_1481;
    private final boolean useDepth;
    protected int field_1476 = -1;
    protected int colorAttachment = -1;
    protected int depthAttachment = -1;
    protected int filter;
    private final float[] clearColor = new float[4];

    protected class_276(boolean useDepth) { this.useDepth = useDepth; }

    protected void resize(int width, int height) {
        method_1238();
        field_1482 = width;
        field_1481 = height;
        field_1476 = GlStateManager.glGenFramebuffers();
        colorAttachment = GlStateManager._genTexture();
        if (useDepth) depthAttachment = GlStateManager._genTexture();
    }

    public void method_1238() {
        field_1476 = -1;
        colorAttachment = -1;
        depthAttachment = -1;
    }

    public void method_58226(int filter) { this.filter = filter; }

    public void method_1236(float red, float green, float blue, float alpha) {
        clearColor[0] = red; clearColor[1] = green; clearColor[2] = blue; clearColor[3] = alpha;
    }

    /**
     * Does nothing; Minecraft clears the buffer to the colour set through method_1236.
     */
    public void method_1230() {}

    // Writing into a framebuffer other than the client's main one is named in the client's drawn list.
    public void method_1235(boolean setViewport) {
        class_310 client = class_310.method_1551();
        if (this != client.method_1522()) client.drawn.add("framebuffer " + field_1482 + "x" + field_1481);
    }

    /**
     * Copies nothing; Minecraft copies the source's depth into this buffer.
     */
    public void method_29329(class_276 source) {}

    public int method_30277() { return colorAttachment; }

    public int method_30278() { return depthAttachment; }
}
