// Stand-in for Mojang's RenderSystem: only the members this project calls; state calls draw nothing, the state callers read back is kept; blending is set in GL.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.class_10156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;

public class RenderSystem {
    private static final ConcurrentLinkedQueue<Runnable> recordingQueue = new ConcurrentLinkedQueue<>();
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] shaderTextures = new int[12];
    private static final class_2960[] shaderTextureIds = new class_2960[12];
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static Thread renderThread;
    private static class_5944 shader;
    private static String shaderName;

    public static void initRenderThread() { renderThread = Thread.currentThread(); }
    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }
    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }
    public static void recordRenderCall(Runnable call) { recordingQueue.add(call); }
    public static void replayQueue() {
        for (Runnable call; (call = recordingQueue.poll()) != null; ) call.run();
    }

    /**
     * None of these setters asserts the render thread, while most of Minecraft's RenderSystem
     * setters do and throw when called from another thread.
     */
    public static class_5944 setShader(class_10156 key) {
        shader = class_310.method_1551().method_62887().method_64062(key);
        shaderName = key.configId().toString();
        return shader;
    }
    public static void setShader(class_5944 program) { shader = program; shaderName = "program"; }
    public static class_5944 getShader() { return shader; }
    // The id of the shader last set, or "program" for one set directly; a direct draw is named by it.
    public static String getShaderName() { return shaderName; }

    public static void setShaderColor(float red, float green, float blue, float alpha) {
        shaderColor[0] = red; shaderColor[1] = green; shaderColor[2] = blue; shaderColor[3] = alpha;
    }
    public static float[] getShaderColor() { return shaderColor; }

    public static void setShaderTexture(int unit, int texture) {
        if (unit >= 0 && unit < shaderTextures.length) {
            shaderTextures[unit] = texture;
            shaderTextureIds[unit] = null;
        }
    }
    public static void setShaderTexture(int unit, class_2960 id) {
        setShaderTexture(unit, class_310.method_1551().method_1531().method_4619(id).method_4624());
        if (unit >= 0 && unit < shaderTextureIds.length) shaderTextureIds[unit] = id;
    }
    // The id the texture on the unit was set by, null when it was set by GL id.
    public static class_2960 getShaderTextureId(int unit) {
        return unit >= 0 && unit < shaderTextureIds.length ? shaderTextureIds[unit] : null;
    }
    public static int getShaderTexture(int unit) {
        return unit >= 0 && unit < shaderTextures.length ? shaderTextures[unit] : 0;
    }

    public static void setProjectionMatrix(Matrix4f matrix) { projectionMatrix.set(matrix); }
    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    // Blending is real GL state: the client's own GL programs draw with it.
    public static void enableBlend() { GL11.glEnable(GL11.GL_BLEND); }
    public static void disableBlend() { GL11.glDisable(GL11.GL_BLEND); }
    public static void defaultBlendFunc() { blendFuncSeparate(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA, GL11.GL_ONE, GL11.GL_ZERO); }
    public static void blendFunc(GlStateManager.SrcFactor src, GlStateManager.DstFactor dst) { GL11.glBlendFunc(src.value, dst.value); }
    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) { GL11.glBlendFunc(src.value, dst.value); }
    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) { GL14.glBlendFuncSeparate(srcRgb, dstRgb, srcAlpha, dstAlpha); }
    public static void blendFuncSeparate(GlStateManager.SrcFactor srcRgb, GlStateManager.DstFactor dstRgb, GlStateManager.SrcFactor srcAlpha, GlStateManager.DstFactor dstAlpha) {
        blendFuncSeparate(srcRgb.value, dstRgb.value, srcAlpha.value, dstAlpha.value);
    }
    /**
     * From here down nothing is kept, so depth, cull, color mask, line width, active texture and
     * bound texture can't be read back; Minecraft's RenderSystem passes each of these to GL.
     */
    public static void blendEquation(int mode) {}
    public static void enableDepthTest() {}
    public static void disableDepthTest() {}
    public static void depthFunc(int func) {}
    public static void depthMask(boolean mask) {}
    public static void enableCull() {}
    public static void disableCull() {}
    public static void colorMask(boolean red, boolean green, boolean blue, boolean alpha) {}
    public static void lineWidth(float width) {}
    public static void activeTexture(int texture) {}
    public static void bindTexture(int texture) {}
}
