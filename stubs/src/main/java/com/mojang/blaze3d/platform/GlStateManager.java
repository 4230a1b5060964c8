// Stand-in for Mojang's GlStateManager: only the members this project calls; GL calls draw nothing, object ids come from counters;
// the scissor test and box are set in GL.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL11;

public class GlStateManager {
    private static int nextTexture = 1;
    private static int nextFramebuffer = 1;

    /**
     * Ids come without any render-thread check; Minecraft's GlStateManager asserts the render
     * thread here and asks GL for the ids.
     */
    public static synchronized int _genTexture() { return nextTexture++; }
    public static synchronized int glGenFramebuffers() { return nextFramebuffer++; }

    public static void _activeTexture(int texture) {}
    public static void _blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {}
    public static void _clear(int mask) {}
    public static void _clearColor(float red, float green, float blue, float alpha) {}
    public static void _clearDepth(double depth) {}
    public static void _colorMask(boolean red, boolean green, boolean blue, boolean alpha) {}
    public static void _depthFunc(int func) {}
    public static void _depthMask(boolean mask) {}
    public static void _disableBlend() {}
    public static void _enableBlend() {}
    public static void _disableCull() {}
    public static void _enableCull() {}
    public static void _disableDepthTest() {}
    public static void _enableDepthTest() {}
    public static void _disableScissorTest() { GL11.glDisable(GL11.GL_SCISSOR_TEST); }
    public static void _enableScissorTest() { GL11.glEnable(GL11.GL_SCISSOR_TEST); }
    public static void _scissorBox(int x, int y, int width, int height) { GL11.glScissor(x, y, width, height); }
    public static void _glBindFramebuffer(int target, int framebuffer) {}

    public enum SrcFactor {
        ONE(GL11.GL_ONE), SRC_ALPHA(GL11.GL_SRC_ALPHA);
        public final int value;
        SrcFactor(int value) { this.value = value; }
    }

    public enum DstFactor {
        ONE(GL11.GL_ONE), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);
        public final int value;
        DstFactor(int value) { this.value = value; }
    }

    public enum class_4535 {
        SRC_ALPHA(GL11.GL_SRC_ALPHA);
        public final int value;
        class_4535(int value) { this.value = value; }
    }

    public enum class_4534 {
        ONE(GL11.GL_ONE), ONE_MINUS_SRC_ALPHA(GL11.GL_ONE_MINUS_SRC_ALPHA);
        public final int value;
        class_4534(int value) { this.value = value; }
    }
}
