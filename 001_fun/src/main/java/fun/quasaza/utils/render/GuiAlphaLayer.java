/*
 * Draws arbitrary GUI content at a chosen opacity. It renders that content into an offscreen
 * framebuffer and then composites the framebuffer onto the screen with the opacity applied. render
 * swaps the client's framebuffer to a pooled layer through MinecraftClientAccessor and runs the
 * callback. It then swaps back, restores the captured GL state and only after that draws the
 * composite quad. A per-thread LayerPool indexed by nesting depth lets a callback call render
 * again. restoreState restores the snapshot and also reads live GL values back into
 * GlStateManager.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.mixins.accessors.MinecraftClientAccessor;
import fun.quasaza.port.FramebufferUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntUnaryOperator;

import net.minecraft.class_10142;
import net.minecraft.class_276;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

public final class GuiAlphaLayer {
    /**
     * At or above DIRECT_ALPHA the callback draws straight through with no offscreen pass; at or
     * below MIN_ALPHA nothing is drawn and the callback never runs.
     */
    private static final float DIRECT_ALPHA = 0.997f;
    private static final float MIN_ALPHA = 0.003f;
    /**
     * Each thread gets its own pool, so depth counts only nesting on the calling thread.
     */
    private static final ThreadLocal<LayerPool> LAYERS = ThreadLocal.withInitial(LayerPool::new);

    private GuiAlphaLayer() {
    }

    /**
     * alpha is clamped first: 1.5 becomes 1 and draws directly, -0.2 becomes 0 and is skipped. If
     * the client's framebuffer is null or has a zero size, the callback is skipped as well.
     */
    public static void render(class_332 context, float alpha, Runnable renderer) {
        float opacity = Math.max(0.0f, Math.min(1.0f, alpha));
        if (opacity <= MIN_ALPHA) {
            return;
        }
        if (opacity >= DIRECT_ALPHA) {
            renderer.run();
            return;
        }
        class_310 client = class_310.method_1551();
        class_276 destination = client.method_1522();
        if (destination == null || destination.field_1482 <= 0 || destination.field_1481 <= 0) {
            return;
        }
        // method_51452 runs before the state capture and again after the callback, so the
        // context's pending work goes to the right target on each side of the swap.
        context.method_51452();
        FramebufferUtils.GlStateSnapshot renderState = FramebufferUtils.captureGlState();
        LayerPool pool = LAYERS.get();
        class_6367 alphaLayer;
        try {
            // A failed acquire leaves depth unchanged, so only state is restored here and no
            // release is needed.
            alphaLayer = pool.acquire(destination.field_1482, destination.field_1481);
        } catch (RuntimeException | Error failure) {
            restoreState(renderState);
            throw failure;
        }

        // These flags record how far setup got, so cleanup undoes only the steps that actually
        // happened.
        boolean framebufferSwapped = false;
        boolean callbackStarted = false;
        boolean callbackFlushed = false;
        try {
            // Scissor is turned off and every mask turned on before the clear so the whole layer
            // is zeroed in every channel; applyRenderFlags then puts the caller's settings back
            // for the callback.
            GlStateManager._disableScissorTest();
            GlStateManager._colorMask(true, true, true, true);
            GlStateManager._depthMask(true);
            alphaLayer.method_1236(0.0f, 0.0f, 0.0f, 0.0f);
            alphaLayer.method_1230();
            ((MinecraftClientAccessor) client).enough$setFramebuffer(alphaLayer);
            framebufferSwapped = true;
            alphaLayer.method_1235(true);
            applyRenderFlags(renderState);
            callbackStarted = true;
            renderer.run();
            context.method_51452();
            callbackFlushed = true;
        } catch (RuntimeException | Error failure) {
            // If the callback threw before the drain, the context is drained here while the layer
            // is still bound; a drain failure is attached as suppressed so the original error is
            // what propagates.
            if (callbackStarted && !callbackFlushed) {
                try {
                    context.method_51452();
                } catch (RuntimeException | Error drainFailure) {
                    failure.addSuppressed(drainFailure);
                }
            }
            throw failure;
        } finally {
            // The nested finally blocks make each step run even if an earlier one throws, so
            // release always runs and depth stays balanced.
            try {
                if (framebufferSwapped) {
                    ((MinecraftClientAccessor) client).enough$setFramebuffer(destination);
                }
            } finally {
                try {
                    restoreState(renderState);
                } finally {
                    pool.release();
                }
            }
        }
        // The composite runs after release, which only lowers depth; alphaLayer is untouched
        // because nothing on this thread uses the slot in between.
        FramebufferUtils.GlStateSnapshot compositeState = FramebufferUtils.captureGlState();
        try {
            drawComposite(alphaLayer.method_30277(), opacity, client.method_22683().method_4486(), client.method_22683().method_4502());
        } finally {
            restoreState(compositeState);
        }
    }

    /**
     * Every byte of the vertex colour is round(alpha * 255): 0.5 gives 128, or 0x80808080. Scaling
     * RGB and A by the same factor fades the layer evenly. The v coordinate is flipped (screen y 0
     * uses v 1) because GL texture rows start at the bottom.
     */
    private static void drawComposite(int texture, float alpha, int width, int height) {
        GlStateManager._enableBlend();
        // Premultiplied alpha: ONE, ONE_MINUS_SRC_ALPHA for both color and alpha
        GlStateManager._blendFuncSeparate(1, 771, 1, 771);
        GlStateManager._disableDepthTest();
        GlStateManager._depthMask(false);
        GlStateManager._disableCull();
        GlStateManager._colorMask(true, true, true, true);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        RenderSystem.setShader(class_10142.field_53880);
        RenderSystem.setShaderTexture(0, texture);
        int channel = Math.max(0, Math.min(255, Math.round(alpha * 255.0f)));
        int color = (channel << 24) | (channel << 16) | (channel << 8) | channel;
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
        buffer.method_22912(0.0f, 0.0f, 0.0f).method_22913(0.0f, 1.0f).method_39415(color);
        buffer.method_22912(0.0f, height, 0.0f).method_22913(0.0f, 0.0f).method_39415(color);
        buffer.method_22912(width, height, 0.0f).method_22913(1.0f, 0.0f).method_39415(color);
        buffer.method_22912(width, 0.0f, 0.0f).method_22913(1.0f, 1.0f).method_39415(color);
        class_286.method_43433(buffer.method_60800());
    }

    /**
     * Replays the caller's captured blend, depth, cull, masks and scissor onto the layer, so the
     * callback draws as it would on the original target; the scissor box is set only when scissor
     * was enabled.
     */
    private static void applyRenderFlags(FramebufferUtils.GlStateSnapshot state) {
        if (state.blendEnabled) {
            GlStateManager._enableBlend();
        } else {
            GlStateManager._disableBlend();
        }
        if (state.depthTestEnabled) {
            GlStateManager._enableDepthTest();
        } else {
            GlStateManager._disableDepthTest();
        }
        if (state.cullEnabled) {
            GlStateManager._enableCull();
        } else {
            GlStateManager._disableCull();
        }
        GlStateManager._blendFuncSeparate(state.srcRgb, state.dstRgb, state.srcAlpha, state.dstAlpha);
        GlStateManager._colorMask(state.colorMaskRed, state.colorMaskGreen, state.colorMaskBlue, state.colorMaskAlpha);
        GlStateManager._depthMask(state.depthMask);
        if (state.scissorEnabled) {
            GlStateManager._enableScissorTest();
            GlStateManager._scissorBox(state.scissorBox[0], state.scissorBox[1], state.scissorBox[2], state.scissorBox[3]);
        } else {
            GlStateManager._disableScissorTest();
        }
    }

    private static void restoreState(FramebufferUtils.GlStateSnapshot state) {
        FramebufferUtils.restoreGlState(state);
        // Framebuffer ids are bound again through FramebufferUtils::compute rather than as
        // captured.
        syncFramebufferBindings(
                state.drawFramebuffer,
                state.readFramebuffer,
                FramebufferUtils::compute,
                GlStateManager::_glBindFramebuffer
        );
        // Re-sync GlStateManager's cached state with the actual GL state
        GlStateManager._depthMask(GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK));
        GlStateManager._depthFunc(GL11.glGetInteger(GL11.GL_DEPTH_FUNC));
        if (GL11.glIsEnabled(GL11.GL_DEPTH_TEST)) {
            GlStateManager._enableDepthTest();
        } else {
            GlStateManager._disableDepthTest();
        }
        if (GL11.glIsEnabled(GL11.GL_BLEND)) {
            GlStateManager._enableBlend();
        } else {
            GlStateManager._disableBlend();
        }
        if (GL11.glIsEnabled(GL11.GL_CULL_FACE)) {
            GlStateManager._enableCull();
        } else {
            GlStateManager._disableCull();
        }
        GlStateManager._blendFuncSeparate(
                GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB),
                GL11.glGetInteger(GL14.GL_BLEND_DST_RGB),
                GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA),
                GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA)
        );
        // GL_COLOR_WRITEMASK returns four bytes, one per channel, and any nonzero byte means
        // writes are on.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            ByteBuffer mask = stack.malloc(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            GlStateManager._colorMask(mask.get(0) != 0, mask.get(1) != 0, mask.get(2) != 0, mask.get(3) != 0);
        }
    }

    @FunctionalInterface
    interface FramebufferBinder {
        void bind(int target, int framebuffer);
    }

    /**
     * Takes its validator and binder as parameters, so it needs no GL context itself. When read
     * equals draw the validator runs once and both targets get the same id; the draw target is
     * bound before the read target.
     */
    static void syncFramebufferBindings(int capturedDraw, int capturedRead, IntUnaryOperator validator, FramebufferBinder binder) {
        int drawFramebuffer = validator.applyAsInt(capturedDraw);
        int readFramebuffer = capturedRead == capturedDraw ? drawFramebuffer : validator.applyAsInt(capturedRead);
        binder.bind(GL30.GL_DRAW_FRAMEBUFFER, drawFramebuffer);
        binder.bind(GL30.GL_READ_FRAMEBUFFER, readFramebuffer);
    }

    // One framebuffer per nesting level so nested alpha layers don't overwrite each other
    private static final class LayerPool {
        /**
         * Slot index equals the current depth: an outer call uses slot 0, a nested call slot 1,
         * and slots are added lazily and never removed.
         */
        private final List<LayerSlot> slots = new ArrayList<>();
        private int depth;

        private class_6367 acquire(int width, int height) {
            int index = depth;
            while (slots.size() <= index) {
                slots.add(new LayerSlot());
            }
            class_6367 result = slots.get(index).ensure(width, height);
            // depth rises only after ensure succeeds, so a failed ensure needs no release.
            depth++;
            return result;
        }

        private void release() {
            // A release without a matching acquire throws rather than letting depth go negative.
            if (depth <= 0) {
                throw new IllegalStateException("GuiAlphaLayer scope underflow");
            }
            depth--;
        }
    }

    private static final class LayerSlot {
        private class_6367 framebuffer;
        private int width;
        private int height;

        /**
         * A slot's framebuffer is reused while the size matches; on a size change the old one is
         * passed to method_1238 and replaced. The fields are cleared before creating, so a failed
         * creation leaves the slot empty and the next call tries again.
         */
        private class_6367 ensure(int requestedWidth, int requestedHeight) {
            if (framebuffer == null || width != requestedWidth || height != requestedHeight) {
                if (framebuffer != null) {
                    framebuffer.method_1238();
                }
                framebuffer = null;
                width = 0;
                height = 0;
                class_6367 created = new class_6367(requestedWidth, requestedHeight, true);
                try {
                    created.method_58226(GL11.GL_NEAREST);
                    framebuffer = created;
                    width = requestedWidth;
                    height = requestedHeight;
                } catch (RuntimeException | Error failure) {
                    // The half-built framebuffer is passed to method_1238 before rethrowing,
                    // because the slot never took hold of it.
                    created.method_1238();
                    throw failure;
                }
            }
            return framebuffer;
        }
    }
}
