// Stand-in for Mojang's RenderSystem: only the members this project calls; state calls draw nothing, the state callers read back is kept.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.concurrent.ConcurrentLinkedQueue;
import net.minecraft.class_10156;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_5944;
import org.joml.Matrix4f;

public class RenderSystem {
    private static final ConcurrentLinkedQueue<Runnable> recordingQueue = new ConcurrentLinkedQueue<>();
    private static final float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};
    private static final int[] shaderTextures = new int[12];
    private static final class_2960[] shaderTextureIds = new class_2960[12];
    private static final Matrix4f projectionMatrix = new Matrix4f();
    private static Thread renderThread;
    private static class_5944 shader;

    public static void initRenderThread() { renderThread = Thread.currentThread(); }
    public static boolean isOnRenderThread() { return Thread.currentThread() == renderThread; }
    public static void assertOnRenderThread() {
        if (!isOnRenderThread()) throw new IllegalStateException("Rendersystem called from wrong thread");
    }
    public static void recordRenderCall(Runnable call) { recordingQueue.add(call); }
    public static void replayQueue() {
        for (Runnable call; (call = recordingQueue.poll()) != null; ) call.run();
    }

    public static class_5944 setShader(class_10156 key) {
        shader = class_310.method_1551().method_62887().method_64062(key);
        return shader;
    }
    public static void setShader(class_5944 program) { shader = program; }
    public static class_5944 getShader() { return shader; }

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

    public static Matrix4f getProjectionMatrix() { return projectionMatrix; }

    public static void enableBlend() {}
    public static void disableBlend() {}
    public static void defaultBlendFunc() {}
    public static void blendFunc(GlStateManager.SrcFactor src, GlStateManager.DstFactor dst) {}
    public static void blendFunc(GlStateManager.class_4535 src, GlStateManager.class_4534 dst) {}
    public static void blendFuncSeparate(int srcRgb, int dstRgb, int srcAlpha, int dstAlpha) {}
    public static void blendFuncSeparate(GlStateManager.SrcFactor srcRgb, GlStateManager.DstFactor dstRgb, GlStateManager.SrcFactor srcAlpha, GlStateManager.DstFactor dstAlpha) {}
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
