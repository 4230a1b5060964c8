/*
 * Draws textures as screen-space quads through a GUI context's current matrix, with alpha fading
 * and an optional ARGB tint. Every public variant ends in one of two paths: imageInternal, which
 * also prepares texture filtering through ensureTexture, or RenderUtil's rounded texture drawing
 * for player heads. Centered, bottom-up reveal and rounded variants wrap the same image call in a
 * scissor rectangle or a stencil mask from StencilUtil. Each draw resets the shader colour to
 * opaque white and switches blending off afterwards, whatever the earlier blend state was.
 */
package fun.quasaza.utils.render.images;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.class_10142;
import net.minecraft.class_1044;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public class Draw {

    /**
     * Texture ids already passed through ensureTexture; entries are only ever added, so each id is
     * looked at once per process.
     */
    private static final Set<class_2960> CONFIGURED =
            new HashSet<>();

    public static void image(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            int texW,
            int texH,
            float alpha
    ) {
        imageInternal(ctx, texture, x, y, w, h, alpha);
    }

    public static void image(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            float alpha
    ) {
        imageInternal(ctx, texture, x, y, w, h, alpha);
    }

    public static void imageTinted(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            int color,
            float alpha
    ) {
        imageInternal(ctx, texture, x, y, w, h, color, alpha);
    }

    private static void imageInternal(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            float alpha
    ) {
        // Opaque white leaves the texture untinted, so only alpha affects the result.
        imageInternal(
                ctx,
                texture,
                x,
                y,
                w,
                h,
                0xFFFFFFFF,
                alpha
        );
    }

    private static void imageInternal(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            int color,
            float alpha
    ) {
        // Near-invisible draws return before any GL state changes; negative alpha is also caught
        // here, so the clamp below only needs the upper bound.
        if (alpha <= 0.005f) {
            return;
        }

        alpha = Math.min(1F, alpha);

        ensureTexture(texture);

        RenderSystem.enableBlend();
        // Colour uses ordinary alpha blending, while the destination alpha channel takes the
        // source alpha with a factor of ONE.
        RenderSystem.blendFuncSeparate(
                GlStateManager.SrcFactor.SRC_ALPHA,
                GlStateManager.DstFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SrcFactor.ONE,
                GlStateManager.DstFactor.ONE_MINUS_SRC_ALPHA
        );
        RenderSystem.setShader(
                class_10142.field_53879
        );
        RenderSystem.setShaderTexture(0, texture);

        // Example: color 0x80FF0000 with alpha 0.5 gives a = 128 / 255 * 0.5 ≈ 0.25 and pure red
        // RGB.
        final float a = ((color >> 24) & 0xFF) / 255f * alpha;
        final float r = ((color >> 16) & 0xFF) / 255f;
        final float g = ((color >> 8) & 0xFF) / 255f;
        final float b = (color & 0xFF) / 255f;
        RenderSystem.setShaderColor(r, g, b, a);

        Matrix4f mat = ctx.method_51448()
                .method_23760()
                .method_23761();
        // This format has position and texture only, so tint and alpha come from the shader colour
        // set above, not from the vertices.
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1585
        );

        // Corners go top-left, bottom-left, bottom-right, top-right, mapping the whole texture
        // from (0, 0) to (1, 1).
        buffer.method_22918(mat, x, y, 0f)
                .method_22913(0f, 0f);
        buffer.method_22918(mat, x, y + h, 0f)
                .method_22913(0f, 1f);
        buffer.method_22918(mat, x + w, y + h, 0f)
                .method_22913(1f, 1f);
        buffer.method_22918(mat, x + w, y, 0f)
                .method_22913(1f, 0f);

        class_286.method_43433(
                buffer.method_60800()
        );
        // The shader colour is global state, so it is set back to white here; otherwise later
        // draws would keep this tint.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    public static void imageCentered(
            class_332 ctx,
            class_2960 texture,
            float cx,
            float cy,
            float size,
            float alpha
    ) {
        // Example: cx 50, cy 30, size 20 draws at (40, 20) with size 20.
        image(
                ctx,
                texture,
                cx - size / 2f,
                cy - size / 2f,
                size,
                size,
                alpha
        );
    }

    public static void imageCenteredRevealUp(
            class_332 ctx,
            class_2960 texture,
            float cx,
            float cy,
            float size,
            float progress,
            float alpha
    ) {
        // A progress at or below 0.005 returns early, so the clamp only takes effect above 1.
        if (alpha <= 0.005f || progress <= 0.005f) {
            return;
        }

        progress = Math.max(0F, Math.min(1F, progress));

        float half = size / 2f;
        float x = cx - half;
        float y = cy - half;

        float visible = size * progress;
        // Example: y 40, size 20, progress 0.25 gives visible 5 and clipY 55, so only the rows
        // from 55 to 60, the bottom of the image, are passed to the scissor.
        float clipY = (y + size) - visible;

        StencilUtil.enableScissor(x, clipY, size, visible);

        image(
                ctx,
                texture,
                x,
                y,
                size,
                size,
                alpha
        );

        StencilUtil.disableScissor();
    }

    public static void imageRounded(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            float radius,
            float alpha
    ) {
        if (alpha <= 0.005f) {
            return;
        }

        // ctx.method_51452 comes before each StencilUtil step here.
        ctx.method_51452();
        StencilUtil.beginStencil();
        // With colour writes off, the rounded rectangle changes nothing visible; it only gives the
        // shape between beginStencil and applyStencil.
        RenderSystem.colorMask(
                false,
                false,
                false,
                false
        );
        RenderUtil.drawRoundedRect(
                ctx,
                x,
                y,
                w,
                h,
                radius,
                0xFFFFFFFF
        );
        ctx.method_51452();
        StencilUtil.applyStencil();
        RenderSystem.colorMask(
                true,
                true,
                true,
                true
        );

        // The image is drawn over the whole rectangle, and the stencil left by applyStencil
        // decides which of its pixels show.
        image(
                ctx,
                texture,
                x,
                y,
                w,
                h,
                alpha
        );

        ctx.method_51452();
        StencilUtil.endStencil();
    }

    public static void imagePlayerHeadRounded(
            class_332 ctx,
            class_2960 skin,
            float x,
            float y,
            float size,
            float radius,
            float alpha
    ) {
        if (alpha <= 0.005f) {
            return;
        }

        // Example: size 16 with radius 12 is capped to 8, half the size.
        float safeRadius = Math.min(
                radius,
                size * 0.5f
        );
        RenderUtil.drawRoundedTextureShaderExact(
                ctx,
                skin,
                x,
                y,
                size,
                size,
                safeRadius,
                alpha,
                8f,
                8f,
                8f,
                8f,
                64f,
                64f
        );
        // Second pass over the same rectangle, sampling the 8x8 region at u 40 of the 64x64 skin
        // and drawing it on top of the first region at u 8.
        RenderUtil.drawRoundedTextureShaderExact(
                ctx,
                skin,
                x,
                y,
                size,
                size,
                safeRadius,
                alpha,
                40f,
                8f,
                8f,
                8f,
                64f,
                64f
        );
    }

    private static void drawTextureUV(
            class_332 ctx,
            class_2960 texture,
            float x,
            float y,
            float w,
            float h,
            float u,
            float v,
            float uW,
            float vH,
            float tW,
            float tH,
            float alpha
    ) {
        if (alpha <= 0.005f) {
            return;
        }

        RenderSystem.enableBlend();
        RenderSystem.blendFuncSeparate(
                GlStateManager.SrcFactor.SRC_ALPHA,
                GlStateManager.DstFactor.ONE_MINUS_SRC_ALPHA,
                GlStateManager.SrcFactor.ONE,
                GlStateManager.DstFactor.ONE_MINUS_SRC_ALPHA
        );
        RenderSystem.setShader(
                class_10142.field_53879
        );
        RenderSystem.setShaderTexture(0, texture);
        // Alpha is not clamped here; colour is always white.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);

        // Pixel coordinates become 0..1 texture coordinates; example: u 8, uW 8, tW 64 give u0
        // 0.125 and u1 0.25.
        float u0 = u / tW;
        float u1 = (u + uW) / tW;
        float v0 = v / tH;
        float v1 = (v + vH) / tH;

        Matrix4f mat = ctx.method_51448()
                .method_23760()
                .method_23761();
        class_287 buffer = class_289.method_1348().method_60827(
                class_293.class_5596.field_27382,
                class_290.field_1585
        );

        buffer.method_22918(mat, x, y, 0f)
                .method_22913(u0, v0);
        buffer.method_22918(mat, x, y + h, 0f)
                .method_22913(u0, v1);
        buffer.method_22918(mat, x + w, y + h, 0f)
                .method_22913(u1, v1);
        buffer.method_22918(mat, x + w, y, 0f)
                .method_22913(u1, v0);

        class_286.method_43433(
                buffer.method_60800()
        );
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }


    private static void ensureTexture(
            class_2960 id
    ) {

        // The cache check comes first, so the lookup and GL calls below run once per id.
        if (CONFIGURED.contains(id)) {
            return;
        }

        try {

            class_1044 tex =
                    class_310.method_1551()
                            .method_1531()
                            .method_4619(id);

            if (tex != null) {

                // Binds the texture to GL_TEXTURE_2D directly in order to set its filtering;
                // imageInternal then sets the shader texture.
                GL11.glBindTexture(
                        GL11.GL_TEXTURE_2D,
                        tex.method_4624()
                );

                GL11.glTexParameteri(
                        GL11.GL_TEXTURE_2D,
                        GL11.GL_TEXTURE_MIN_FILTER,
                        GL11.GL_LINEAR_MIPMAP_LINEAR
                );

                GL11.glTexParameteri(
                        GL11.GL_TEXTURE_2D,
                        GL11.GL_TEXTURE_MAG_FILTER,
                        GL11.GL_LINEAR
                );
            }

        } catch (Exception ignored) {}

        // The id is recorded even when the texture was null or an exception was swallowed, so that
        // id is never tried again.
        CONFIGURED.add(id);
    }
}
