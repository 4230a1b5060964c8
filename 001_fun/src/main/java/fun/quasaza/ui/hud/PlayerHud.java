package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.ClientLanguage;
import fun.quasaza.utils.system.NowPlayingService;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Locale;

import javax.imageio.ImageIO;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.joml.Quaternionf;

public final class PlayerHud extends HudElement {
    private static final float BASE_WIDTH = 207.5F;
    private static final float BASE_HEIGHT = 45.0F;
    private static final float CONTROL_SIZE = 9.5F;
    private static final class_2960 FALLBACK_ART = class_2960.method_60655("enough", "logo/icon.png");

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());

    private class_2960 artworkId;
    private int artworkHash;
    private int artworkCounter;
    private float timelineProgress;
    private String timelineTrack = "";

    public PlayerHud(float x, float y) {
        super(x, y, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    protected void update(float delta) {
        float s = HudDesign.scale(scale);
        setWidth(BASE_WIDTH * s);
        setHeight(BASE_HEIGHT * s);
        NowPlayingService.TrackInfo track = NowPlayingService.getNowPlaying();
        setContentVisibleTarget(true);
        if (track.active() && track.hasArtwork()) {
            updateArtwork(track.artworkPng());
        }
        // A new title/artist pair resets the progress animation instead of easing into it
        String key = track.title() + "\u0000" + track.artist();
        if (!key.equals(timelineTrack)) {
            timelineTrack = key;
            timelineProgress = track.progress();
        } else {
            timelineProgress = RenderUtil.animate(timelineProgress, track.progress(), 0.16F, RenderUtil.getFrameDelta());
        }
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
        NowPlayingService.TrackInfo track = NowPlayingService.getNowPlaying();
        float s = HudDesign.scale(scale);

        float panelRadius = 12.5F * s;
        HudDesign.drawRounderPanel(ctx, x, y, w, h, panelRadius, alpha);

        float artX = x + 6.8F * s, artY = y + 5.75F * s, artSize = 33.1F * s;
        float radius = 8.0F * s, outlineWidth = 1.75F * s, imageInset = 1.35F * s;
        class_2960 art = track.active() && artworkId != null ? artworkId : FALLBACK_ART;
        float previousExponent = RenderUtil.pushSquircleExponent(HudDesign.rounderHudExponent());
        try {
            RenderUtil.drawRoundedTextureShader(ctx, art, artX + imageInset, artY + imageInset,
                    artSize - imageInset * 2.0F, artSize - imageInset * 2.0F, radius - 0.9F * s, alpha,
                    0, 0, 1, 1, 1, 1);
            HudDesign.drawProgressOutline(ctx, artX, artY, artSize, artSize, radius, outlineWidth, 1.0F,
                    RenderUtil.withAlpha(0xFF29292C, alpha));
            float progress = track.active() ? timelineProgress : 0.0F;
            HudDesign.drawProgressOutline(ctx, artX, artY, artSize, artSize, radius, outlineWidth, progress,
                    RenderUtil.withAlpha(HudDesign.accent(), alpha));
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }

        drawVerticalDivider(ctx, x + 48.1F * s, y + 13.45F * s, 17.65F * s, s, alpha);
        drawVerticalDivider(ctx, x + 112.0F * s, y + 26.45F * s, 9.35F * s, s, alpha);

        String title = track.active() ? track.title() : ClientLanguage.text("ui.player_hud.no_track", "Название: включите трек");
        drawMarquee(ctx, title, x + 58.9F * s, y + 9.5F * s, 139.0F * s, 9.7F * s,
                RenderUtil.withAlpha(0xFFC3C3CB, alpha), CustomFontRenderer.FontWeight.MEDIUM);

        String elapsed = formatTime(track.active() ? elapsedSeconds(track) : 0L);
        String total = track.active() && track.duration() > 0L ? formatTime(track.duration()) : "--:--";
        CustomFontRenderer.drawText(ctx, elapsed + " / " + total, x + 58.9F * s, y + 27.0F * s,
                8.2F * s, RenderUtil.withAlpha(0xFFA3A3AA, alpha), CustomFontRenderer.FontWeight.MEDIUM);

        float controlY = y + 27.1F * s;
        drawControl(ctx, "\uf202", x + 120.2F * s, controlY, CONTROL_SIZE * s, alpha);
        drawControl(ctx, track.active() && track.isPlaying() ? "\uf203" : "\uf213", x + 136.1F * s,
                controlY, CONTROL_SIZE * s, alpha);
        drawRotatedControl(ctx, "\uf204", x + 152.0F * s, controlY, CONTROL_SIZE * s, alpha);
    }

    private static void drawVerticalDivider(class_332 ctx, float x, float y, float height, float s, float alpha) {
        HudDesign.drawRounderRect(ctx, x, y, 0.75F * s, height, 0.375F * s,
                RenderUtil.withAlpha(0xFF29292C, alpha * 0.82F));
    }

    private static void drawControl(class_332 ctx, String icon, float x, float y, float size, float alpha) {
        float s = size / 9.5F;
        float iconSize = size - 0.45F * s;
        CustomFontRenderer.drawText(ctx, icon, x + 0.2F * s, y + 0.1F * s, iconSize,
                RenderUtil.withAlpha(0xFF8D8D94, alpha), CustomFontRenderer.FontWeight.HUD_ICONS);
    }

    // Draws the icon turned by 180 degrees around its center
    private static void drawRotatedControl(class_332 ctx, String icon, float x, float y, float size, float alpha) {
        float centerX = x + size * 0.5F, centerY = y + size * 0.5F;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(centerX, centerY, 0.0F);
        ctx.method_51448().method_22907(new Quaternionf().rotateZ((float) Math.PI));
        ctx.method_51448().method_46416(-centerX, -centerY, 0.0F);
        drawControl(ctx, icon, x, y, size, alpha);
        ctx.method_51448().method_22909();
    }

    private static void drawMarquee(class_332 ctx, String value, float x, float y, float width, float size,
                                    int color, CustomFontRenderer.FontWeight weight) {
        String text = value == null || value.isBlank() ? "Unknown" : value;
        if (CustomFontRenderer.getTextWidth(text, size, weight) > width) {
            RenderUtil.drawMarqueeText(ctx, text, x, y, width, size + 2.0F, size, color, weight, 16.0F);
        } else {
            CustomFontRenderer.drawText(ctx, text, x, y, size, color, weight);
        }
    }

    // Extrapolates the sampled position by the time passed since sampling while playing
    private static long elapsedSeconds(NowPlayingService.TrackInfo track) {
        double elapsed = Math.max(0L, track.position());
        if (track.isPlaying() && track.sampledAtMs() > 0L) elapsed += Math.max(0L, System.currentTimeMillis() - track.sampledAtMs()) / 1000.0;
        if (track.duration() > 0L) elapsed = Math.min(elapsed, track.duration());
        return Math.max(0L, (long) Math.floor(elapsed));
    }

    private static String formatTime(long seconds) {
        long safe = Math.max(0L, seconds), hours = safe / 3600L, minutes = safe % 3600L / 60L, remainingSeconds = safe % 60L;
        return hours > 0L ? String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, remainingSeconds)
                : String.format(Locale.ROOT, "%d:%02d", minutes, remainingSeconds);
    }

    @Override
    public boolean onMouseClicked(float localX, float localY, int button) {
        if (button != 0) return false;
        float s = HudDesign.scale(scale), rawX = localX / s, rawY = localY / s;
        if (rawY < 24.0F || rawY > 40.0F) return false;
        if (rawX >= 116.0F && rawX < 132.0F) { NowPlayingService.previous(); return true; }
        if (rawX >= 132.0F && rawX < 148.0F) { NowPlayingService.playPause(); return true; }
        if (rawX >= 148.0F && rawX <= 166.0F) { NowPlayingService.next(); return true; }
        return false;
    }

    private void updateArtwork(byte[] artwork) {
        if (artwork == null || artwork.length == 0) return;
        int hash = Arrays.hashCode(artwork);
        if (hash == artworkHash && artworkId != null) return;
        class_310 client = class_310.method_1551();
        try {
            class_1011 image = readArtworkImage(artwork);
            if (image == null) return;
            class_2960 next = class_2960.method_60655("enough", "dynamic/hud_player_" + (++artworkCounter));
            client.method_1531().method_4616(next, new class_1043(image));
            if (artworkId != null) client.method_1531().method_4615(artworkId);
            artworkId = next;
            artworkHash = hash;
        } catch (Throwable ignored) {
        }
    }

    // Falls back to ImageIO when the native decoder rejects the data (e.g. non-PNG artwork)
    private static class_1011 readArtworkImage(byte[] artwork) {
        try { return class_1011.method_4309(new ByteArrayInputStream(artwork)); }
        catch (Throwable ignored) {
        }
        try {
            BufferedImage buffered = ImageIO.read(new ByteArrayInputStream(artwork));
            if (buffered == null) return null;
            class_1011 image = new class_1011(class_1011.class_1012.field_4997, buffered.getWidth(), buffered.getHeight(), false);
            for (int y = 0; y < buffered.getHeight(); y++) {
                for (int x = 0; x < buffered.getWidth(); x++) image.method_61941(x, y, buffered.getRGB(x, y));
            }
            return image;
        } catch (Throwable ignored) {
            return null;
        }
    }
}
