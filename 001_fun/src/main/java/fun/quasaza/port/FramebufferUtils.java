/*
 * Saves and restores a fixed set of OpenGL states around other drawing. captureGlState queries
 * blend, depth, cull, scissor, the colour and depth masks, the blend factors and both framebuffer
 * bindings into a GlStateSnapshot; restoreGlState writes the same states back, replacing
 * framebuffer ids that no longer exist with 0. Both must run on the thread that owns the GL
 * context.
 */
package fun.quasaza.port;

import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL14;
import org.lwjgl.opengl.GL30;
import org.lwjgl.system.MemoryStack;

import java.nio.ByteBuffer;

/**
 * Reads and writes raw GL state; GlStateManager's cache is not touched, so callers re-sync it.
 */
public final class FramebufferUtils {
    private FramebufferUtils() {
    }

    public static GlStateSnapshot captureGlState() {
        GlStateSnapshot state = new GlStateSnapshot();
        state.blendEnabled = GL11.glIsEnabled(GL11.GL_BLEND);
        state.depthTestEnabled = GL11.glIsEnabled(GL11.GL_DEPTH_TEST);
        // Same flag under the second name some callers read.
        state.flag2 = state.depthTestEnabled;
        state.cullEnabled = GL11.glIsEnabled(GL11.GL_CULL_FACE);
        state.srcRgb = GL11.glGetInteger(GL14.GL_BLEND_SRC_RGB);
        state.dstRgb = GL11.glGetInteger(GL14.GL_BLEND_DST_RGB);
        state.srcAlpha = GL11.glGetInteger(GL14.GL_BLEND_SRC_ALPHA);
        state.dstAlpha = GL11.glGetInteger(GL14.GL_BLEND_DST_ALPHA);
        // MemoryStack gives a short-lived native buffer for glGetBooleanv, and try-with-resources
        // pops it on exit.
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // Four bytes, one per channel, in the red, green, blue, alpha order OpenGL writes
            // them.
            ByteBuffer mask = stack.malloc(4);
            GL11.glGetBooleanv(GL11.GL_COLOR_WRITEMASK, mask);
            state.colorMaskRed = mask.get(0) != 0;
            state.colorMaskGreen = mask.get(1) != 0;
            state.colorMaskBlue = mask.get(2) != 0;
            state.colorMaskAlpha = mask.get(3) != 0;
        }
        state.depthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        state.scissorEnabled = GL11.glIsEnabled(GL11.GL_SCISSOR_TEST);
        // Fills x, y, width and height in place; scissorBox is final and allocated once per
        // snapshot.
        GL11.glGetIntegerv(GL11.GL_SCISSOR_BOX, state.scissorBox);
        state.drawFramebuffer = GL11.glGetInteger(GL30.GL_DRAW_FRAMEBUFFER_BINDING);
        state.readFramebuffer = GL11.glGetInteger(GL30.GL_READ_FRAMEBUFFER_BINDING);
        return state;
    }

    public static void restoreGlState(GlStateSnapshot state) {
        toggle(GL11.GL_BLEND, state.blendEnabled);
        toggle(GL11.GL_DEPTH_TEST, state.depthTestEnabled);
        toggle(GL11.GL_CULL_FACE, state.cullEnabled);
        // Blend factors are restored even when blending was off, so a later enable sees the
        // captured factors.
        GL14.glBlendFuncSeparate(state.srcRgb, state.dstRgb, state.srcAlpha, state.dstAlpha);
        GL11.glColorMask(state.colorMaskRed, state.colorMaskGreen, state.colorMaskBlue, state.colorMaskAlpha);
        GL11.glDepthMask(state.depthMask);
        toggle(GL11.GL_SCISSOR_TEST, state.scissorEnabled);
        // The box is restored even when the scissor test is off, matching what was captured.
        GL11.glScissor(state.scissorBox[0], state.scissorBox[1], state.scissorBox[2], state.scissorBox[3]);
        // Draw and read bindings are restored separately because they can differ, for example
        // during a blit.
        GL30.glBindFramebuffer(GL30.GL_DRAW_FRAMEBUFFER, compute(state.drawFramebuffer));
        GL30.glBindFramebuffer(GL30.GL_READ_FRAMEBUFFER, compute(state.readFramebuffer));
    }

    /**
     * A captured id that has been deleted since is replaced by 0, the default framebuffer.
     */
    public static int compute(int framebuffer) {
        // An id of 0 is returned directly, without a GL query.
        return framebuffer != 0 && GL30.glIsFramebuffer(framebuffer) ? framebuffer : 0;
    }

    private static void toggle(int capability, boolean enabled) {
        if (enabled) {
            GL11.glEnable(capability);
        } else {
            GL11.glDisable(capability);
        }
    }

    /**
     * A plain mutable holder; captureGlState always sets flag2 equal to depthTestEnabled, and
     * restoreGlState does not read it.
     */
    public static final class GlStateSnapshot {
        public boolean blendEnabled;
        public boolean depthTestEnabled;
        public boolean flag2;
        public boolean cullEnabled;
        public int srcRgb;
        public int dstRgb;
        public int srcAlpha;
        public int dstAlpha;
        public boolean colorMaskRed;
        public boolean colorMaskGreen;
        public boolean colorMaskBlue;
        public boolean colorMaskAlpha;
        public boolean depthMask;
        public boolean scissorEnabled;
        public final int[] scissorBox = new int[4];
        public int drawFramebuffer;
        public int readFramebuffer;
    }
}
