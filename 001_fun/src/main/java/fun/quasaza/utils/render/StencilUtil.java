/*
 * Keeps a stack of nested scissor rectangles in window pixels, and wraps GL stencil masking.
 * enableScissor maps a rectangle through a local scale around an origin, the HUD scale and the
 * window scale. It flips Y to GL's bottom-left origin, intersects the result with the current top,
 * pushes it and applies it. disableScissor pops and reapplies the parent or turns scissoring off.
 * Stencil calls go in order: beginStencil, draw the mask shape, applyStencil, draw the content,
 * endStencil.
 */
package fun.quasaza.utils.render;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.hud.HudElement;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_310;

import org.lwjgl.opengl.GL11;

public class StencilUtil {
    /**
     * Entries are {x, y, width, height} in window pixels, already clipped to their parent.
     */
    private static final Deque<float[]> scissorStack = new ArrayDeque<>();
    private static float localScale = 1.0f;
    private static float localOriginX = 0.0f;
    private static float localOriginY = 0.0f;

    /**
     * Returns the previous transform for restoreLocalScissorTransform; scale is floored at 0.001.
     */
    public static float[] setLocalScissorTransform(float scale, float originX, float originY) {
        float[] previous = new float[]{localScale, localOriginX, localOriginY};
        localScale = Math.max(0.001f, scale);
        localOriginX = originX;
        localOriginY = originY;
        return previous;
    }

    /**
     * A null or too-short array resets to scale 1 around origin 0, 0.
     */
    public static void restoreLocalScissorTransform(float[] previous) {
        if (previous == null || previous.length < 3) {
            localScale = 1.0f;
            localOriginX = 0.0f;
            localOriginY = 0.0f;
            return;
        }
        localScale = previous[0];
        localOriginX = previous[1];
        localOriginY = previous[2];
    }

    public static void enableScissor(float x, float y, float width, float height) {
        class_310 mc = class_310.method_1551();
        float scale = (float) mc.method_22683().method_4495();
        float hudScale = HudElement.activeScissorScale();

        // Scales around the local origin: scale 2, origin 100 and x 110 give 120.
        x = localOriginX + (x - localOriginX) * localScale;
        y = localOriginY + (y - localOriginY) * localScale;
        width *= localScale;
        height *= localScale;

        x *= hudScale;
        y *= hudScale;
        width *= hudScale;
        height *= hudScale;

        int sx = (int) (x * scale);
        // Flips to a bottom-left origin. With a window height of 1080, y 100, height 50 and scale
        // 2, sy is 1080 - 300 = 780.
        int sy = (int) (mc.method_22683().method_4506() - (y + height) * scale);
        int sw = (int) (width * scale);
        int sh = (int) (height * scale);

        if (!scissorStack.isEmpty()) {
            float[] parent = scissorStack.peek();
            int px = (int) parent[0];
            int py = (int) parent[1];
            int pw = (int) parent[2];
            int ph = (int) parent[3];

            // Intersects with the parent; when the two do not overlap, width or height becomes 0,
            // so nothing is drawn. A child spanning 0 to 100 inside a parent spanning 50 to 80
            // gives x 50 and width 30.
            int newX = Math.max(sx, px);
            int newY = Math.max(sy, py);
            int newW = Math.max(0, Math.min(sx + sw, px + pw) - newX);
            int newH = Math.max(0, Math.min(sy + sh, py + ph) - newY);

            sx = newX;
            sy = newY;
            sw = newW;
            sh = newH;
        }

        scissorStack.push(new float[]{sx, sy, sw, sh});
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox(sx, sy, sw, sh);
    }

    /**
     * An unmatched call on an empty stack just turns scissoring off.
     */
    public static void disableScissor() {
        if (scissorStack.isEmpty()) {
            GlStateManager._disableScissorTest();
            return;
        }

        scissorStack.pop();

        if (scissorStack.isEmpty()) {
            GlStateManager._disableScissorTest();
        } else {
            float[] parent = scissorStack.peek();
            GlStateManager._enableScissorTest();
            GlStateManager._scissorBox((int) parent[0], (int) parent[1], (int) parent[2], (int) parent[3]);
        }
    }

    public static void resetScissors() {
        scissorStack.clear();
        GlStateManager._disableScissorTest();
    }

    /**
     * Re-applies the top rectangle, for use after other code has changed scissor state.
     */
    public static void reapplyScissor() {
        if (scissorStack.isEmpty()) {
            GlStateManager._disableScissorTest();
            return;
        }

        float[] current = scissorStack.peek();
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox((int) current[0], (int) current[1], (int) current[2], (int) current[3]);
    }

    /**
     * Empties the scissor stack and forces stencil, colour mask, shader colour, blend, cull and
     * depth state to fixed values.
     */
    public static void resetRenderState() {
        resetScissors();
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GlStateManager._colorMask(true, true, true, true);
        RenderSystem.setShaderColor(1, 1, 1, 1);
        RenderSystem.defaultBlendFunc();
        RenderSystem.enableBlend();
        RenderSystem.disableCull();
        RenderSystem.depthMask(true);
        RenderSystem.disableDepthTest();
    }

    /**
     * Wipes the stencil buffer and writes 1 wherever the next shapes land, with colour writes off
     * so the mask itself stays invisible.
     */
    public static void beginStencil() {
        GL11.glEnable(GL11.GL_STENCIL_TEST);
        GL11.glClear(GL11.GL_STENCIL_BUFFER_BIT);
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_REPLACE);
        GlStateManager._colorMask(false, false, false, false);
    }

    /**
     * From here on, only pixels whose stencil is 1 are drawn, and stencil writes are off so the
     * content cannot change the mask.
     */
    public static void applyStencil() {
        GlStateManager._colorMask(true, true, true, true);
        GL11.glStencilMask(0x00);
        GL11.glStencilFunc(GL11.GL_EQUAL, 1, 0xFF);
    }

    /**
     * Turns stencil testing off and restores the write mask, function, operations and colour
     * writes that beginStencil changed.
     */
    public static void endStencil() {
        GL11.glDisable(GL11.GL_STENCIL_TEST);
        GL11.glStencilMask(0xFF);
        GL11.glStencilFunc(GL11.GL_ALWAYS, 1, 0xFF);
        GL11.glStencilOp(GL11.GL_KEEP, GL11.GL_KEEP, GL11.GL_KEEP);
        GlStateManager._colorMask(true, true, true, true);
    }
}
