/*
 * Restyles the loading overlay. At load time it builds a white logo texture from a bundled
 * multichannel distance-field image. Each frame, redirects drop the vanilla fill, logo and
 * progress bar and swap the clear colour. A tail hook then draws a dark background, an
 * accent-tinted logo and a smoothed progress bar. Shadowed timestamps drive the fades, each
 * negative while unset, and the displayed progress is per-instance state that eases toward the
 * real progress between frames.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import com.mojang.blaze3d.platform.GlStateManager;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.utils.render.RenderUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Function;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1060;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_425.class)
public abstract class SplashOverlayMixin {
    /**
     * Opaque dark backdrop whose RGB is close to the clear colour set in quasaza$useDarkClear, so
     * the cleared buffer and the fill match.
     */
    private static final int BACKGROUND = 0xFF0C0D10;
    /**
     * Side of the generated square texture; also passed as region and texture size when drawing,
     * so the whole texture is sampled.
     */
    private static final int SPLASH_LOGO_SIZE = 512;
    private static final class_2960 SPLASH_LOGO = class_2960.method_60655("enough", "splash/logo_glyph");

    @Shadow private float field_17770;
    @Shadow private long field_17771;
    @Shadow private long field_18220;
    /**
     * Progress actually drawn, lagging behind field_17770; quasaza$lastFrameTime stays -1 until
     * the first frame.
     */
    @Unique private float quasaza$displayedProgress;
    @Unique private long quasaza$lastFrameTime = -1L;

    @Inject(method = "method_18819", at = @At("TAIL"))
    private static void quasaza$prepareLogo(class_1060 textureManager, CallbackInfo ci) {
        // A missing resource returns silently and leaves SPLASH_LOGO unregistered; read failures
        // are only logged.
        try (InputStream stream = SplashOverlayMixin.class.getResourceAsStream("/assets/enough/fonts/msdf/logo.png")) {
            if (stream == null) return;
            try (class_1011 source = class_1011.method_4309(stream)) {
                class_1011 glyph = new class_1011(SPLASH_LOGO_SIZE, SPLASH_LOGO_SIZE, true);
                for (int y = 0; y < SPLASH_LOGO_SIZE; y++) {
                    for (int x = 0; x < SPLASH_LOGO_SIZE; x++) {
                        // Maps each output pixel centre into source pixel space; a 256-wide source
                        // gives x=0 → 0.5*256/512-0.5 = -0.25, which quasaza$sampleDistance clamps
                        // to column 0.
                        float sourceX = (x + 0.5F) * source.method_4307() / (float) SPLASH_LOGO_SIZE - 0.5F;
                        float sourceY = (y + 0.5F) * source.method_4323() / (float) SPLASH_LOGO_SIZE - 0.5F;
                        float distance = quasaza$sampleDistance(source, sourceX, sourceY);
                        // The narrow band around 0.5 turns distance into an anti-aliased edge:
                        // below 0.482 is transparent, above 0.518 is opaque.
                        float coverage = quasaza$smoothstep(0.482F, 0.518F, distance);
                        int alpha = class_3532.method_15340(Math.round(coverage * 255.0F), 0, 255);
                        // Colour stays white and only alpha holds the shape, so the draw-time tint
                        // sets the logo colour.
                        glyph.method_61941(x, y, (alpha << 24) | 0x00FFFFFF);
                    }
                }
                class_1043 texture = new class_1043(glyph);
                // Linear filtering without mipmaps lets the 512-pixel texture shrink smoothly to
                // its 42–72 pixel drawn size.
                texture.method_4527(true, false);
                textureManager.method_4616(SPLASH_LOGO, texture);
            }
        } catch (IOException exception) {
            System.err.println("[QuasaZa] Failed to prepare splash logo: " + exception.getMessage());
        }
    }

    @Redirect(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_51739(Lnet/minecraft/class_1921;IIIII)V"
            )
    )
    private void quasaza$hideMojangBackground(class_332 context, class_1921 layer, int x1, int y1, int x2, int y2, int color) {
    }

    /**
     * The parameter list must mirror the target descriptor exactly for this redirect to apply.
     */
    @Redirect(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/class_332;method_25293(Ljava/util/function/Function;Lnet/minecraft/class_2960;IIFFIIIIIII)V"
            )
    )
    private void quasaza$hideMojangLogo(
            class_332 context,
            Function<class_2960, class_1921> layerFactory,
            class_2960 texture,
            int x,
            int y,
            float u,
            float v,
            int width,
            int height,
            int regionWidth,
            int regionHeight,
            int textureWidth,
            int textureHeight,
            int color) {
    }

    @Redirect(
            method = "method_25394",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/platform/GlStateManager;_clearColor(FFFF)V"
            )
    )
    private void quasaza$useDarkClear(float red, float green, float blue, float alpha) {
        GlStateManager._clearColor(0.055F, 0.059F, 0.071F, 1.0F);
    }

    @Inject(method = "method_18103", at = @At("HEAD"), cancellable = true)
    private void quasaza$hideMojangProgress(class_332 context, int minX, int minY, int maxX, int maxY, float opacity, CallbackInfo ci) {
        ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void quasaza$renderSplash(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        int width = context.method_51421();
        int height = context.method_51443();
        long now = class_156.method_658();

        // Seconds since the outro timestamp, or -1 when unset; the overlay fades over 1–2 s, so at
        // 1.5 s smoothstep gives 0.5 and fadeOut is 0.5.
        float outroTime = field_17771 < 0L ? -1.0F : (now - field_17771) / 1000.0F;
        float outro = outroTime < 0.0F ? 0.0F : quasaza$smoothstep(1.00F, 2.00F, outroTime);
        float fadeOut = 1.0F - outro;
        // Fade-in completes 360 ms after field_18220; an unset value means fully visible at once.
        float fadeIn = field_18220 < 0L ? 1.0F : class_3532.method_15363((now - field_18220) / 360.0F, 0.0F, 1.0F);

        float opacity = fadeOut * fadeIn;
        int alpha = class_3532.method_15340(Math.round(opacity * 255.0F), 0, 255);
        // Once fully faded nothing is drawn, and the progress state below also stops updating.
        if (alpha <= 0) return;

        // Solid background behind the splash content.
        context.method_25294(0, 0, width, height, quasaza$withAlpha(BACKGROUND, alpha));
        context.method_51452();

        // Content starts fading 0.18 s before the background, so the logo and bar vanish first.
        float contentOutro = outroTime < 0.0F ? 0.0F : quasaza$smoothstep(0.82F, 1.82F, outroTime);
        float contentOpacity = fadeIn * (1.0F - contentOutro);
        // Logo side is 13.5% of the shorter screen side, clamped to 42–72; a 480-tall screen gives
        // 64.8, drawn as 65 pixels, set 26 pixels above centre.
        float logoSize = class_3532.method_15363(Math.min(width, height) * 0.135F, 42.0F, 72.0F);
        float logoHeight = logoSize;
        float logoY = height * 0.5F - logoHeight * 0.5F - 26.0F;
        int logoAlpha = class_3532.method_15340(Math.round(255.0F * contentOpacity * (0.9F + 0.1F * fadeIn)), 0, 255);
        int drawnSize = Math.round(logoSize);
        int logoX = (width - drawnSize) / 2;
        int drawnY = Math.round(logoY);
        // Lightened theme accent is used as the logo tint.
        int accent = quasaza$accent();
        int accentHead = RenderUtil.lighten(accent, 0.3F);
        context.method_25293(
                class_1921::method_62277,
                SPLASH_LOGO,
                logoX,
                drawnY,
                0.0F,
                0.0F,
                drawnSize,
                drawnSize,
                SPLASH_LOGO_SIZE,
                SPLASH_LOGO_SIZE,
                SPLASH_LOGO_SIZE,
                SPLASH_LOGO_SIZE,
                quasaza$withAlpha(accentHead, logoAlpha)
        );

        float targetProgress = class_3532.method_15363(field_17770, 0.0F, 1.0F);
        if (quasaza$lastFrameTime < 0L) {
            quasaza$displayedProgress = targetProgress;
        } else {
            // Gaps are capped at 100 ms so a stall cannot jump the bar; a 16 ms frame gives 1 −
            // e^(−16/175) ≈ 0.087, closing that share of the remaining distance.
            float elapsed = class_3532.method_53062(now - quasaza$lastFrameTime, 0L, 100L);
            float response = 1.0F - (float) Math.exp(-elapsed / 175.0F);
            quasaza$displayedProgress = class_3532.method_16439(response, quasaza$displayedProgress, targetProgress);
            // When loading is done the bar is pushed to at least 0.998 so it looks full without
            // waiting for the easing to converge.
            if (targetProgress >= 1.0F) {
                quasaza$displayedProgress = Math.max(quasaza$displayedProgress, 0.998F);
            }
        }
        quasaza$lastFrameTime = now;
        // Clamping to the target keeps displayed progress from running ahead of real progress,
        // though it follows any drop.
        quasaza$displayedProgress = Math.max(0.0F, Math.min(targetProgress, quasaza$displayedProgress));

        float eased = quasaza$displayedProgress;
        // Width is 20% of the screen clamped to 118–238; the bar slides down up to 5 pixels during
        // the content outro.
        int barWidth = class_3532.method_15340(Math.round(width * 0.20F), 118, 238);
        int barX = (width - barWidth) / 2;
        int barY = Math.round(height * 0.5F + 38.0F + contentOutro * 5.0F);
        int fillWidth = class_3532.method_15340(Math.round(barWidth * eased), 0, barWidth);
        int barHeight = 3;
        int contentAlpha = class_3532.method_15340(Math.round(contentOpacity * 255.0F), 0, 255);

        // The track uses about 17% of the content alpha; the fill is drawn only when at least one
        // pixel wide, its radius capped at half its width.
        RenderUtil.drawRoundedRect(
                context,
                barX,
                barY,
                barWidth,
                barHeight,
                barHeight * 0.5F,
                quasaza$withAlpha(accent, Math.round(contentAlpha * 0.17F))
        );
        if (fillWidth > 0) {
            RenderUtil.drawRoundedRect(
                    context,
                    barX,
                    barY,
                    fillWidth,
                    barHeight,
                    Math.min(barHeight * 0.5F, fillWidth * 0.5F),
                    quasaza$withAlpha(accent, contentAlpha)
            );
        }
        context.method_51452();
    }

    private static int quasaza$withAlpha(int color, int alpha) {
        // Replaces the top byte with a clamped alpha; BACKGROUND with alpha 128 becomes
        // 0x800C0D10.
        return (color & 0x00FFFFFF) | (class_3532.method_15340(alpha, 0, 255) << 24);
    }

    @Unique
    private static int quasaza$accent() {
        // Any Throwable from the theme lookup falls back to a fixed accent so the splash still
        // renders.
        try { return CustomTheme.guiAccent(); }
        catch (Throwable ignored) { return 0xFF7F94DD; }
    }

    private static float quasaza$smoothstep(float edge0, float edge1, float value) {
        // Cubic smoothstep 3t²−2t³ with t clamped to 0–1; a value midway between the edges gives
        // 0.5.
        float t = class_3532.method_15363((value - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }

    private static float quasaza$sampleDistance(class_1011 image, float x, float y) {
        // Bilinear sample over four neighbours, each reduced to its median channel; indices are
        // clamped so edge pixels repeat.
        int x0 = class_3532.method_15340((int) Math.floor(x), 0, image.method_4307() - 1);
        int y0 = class_3532.method_15340((int) Math.floor(y), 0, image.method_4323() - 1);
        int x1 = Math.min(x0 + 1, image.method_4307() - 1);
        int y1 = Math.min(y0 + 1, image.method_4323() - 1);
        float tx = class_3532.method_15363(x - (float) Math.floor(x), 0.0F, 1.0F);
        float ty = class_3532.method_15363(y - (float) Math.floor(y), 0.0F, 1.0F);
        float a00 = quasaza$medianDistance(image.method_61940(x0, y0));
        float a10 = quasaza$medianDistance(image.method_61940(x1, y0));
        float a01 = quasaza$medianDistance(image.method_61940(x0, y1));
        float a11 = quasaza$medianDistance(image.method_61940(x1, y1));
        float top = class_3532.method_16439(tx, a00, a10);
        float bottom = class_3532.method_16439(tx, a01, a11);
        return class_3532.method_16439(ty, top, bottom);
    }

    @Unique
    private static float quasaza$medianDistance(int color) {
        float red = ((color >>> 16) & 0xFF) / 255.0F;
        float green = ((color >>> 8) & 0xFF) / 255.0F;
        float blue = (color & 0xFF) / 255.0F;
        // Median of three channels: r=0.2, g=0.9, b=0.6 gives max(0.2, min(0.9, 0.6)) = 0.6.
        return Math.max(Math.min(red, green), Math.min(Math.max(red, green), blue));
    }
}
