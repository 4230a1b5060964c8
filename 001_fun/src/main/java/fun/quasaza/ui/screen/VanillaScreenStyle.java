/*
 * Static helpers that restyle selected built-in widgets as dark rounded buttons with custom-font
 * text. shouldStyleButton decides which widgets qualify: every widget while a class_433 screen is
 * open, or only bottom-row buttons with listed translation keys on four other screen types.
 * drawButton and drawSlider wrap the shared body drawing in a hover scale that is pushed and
 * popped around it. animateHover and appearance supply the animation values, and appearance keeps
 * lastScreen and screenOpenedAt in step with the current screen.
 */
package fun.quasaza.ui.screen;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_422;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_525;
import net.minecraft.class_526;

public final class VanillaScreenStyle {
    /**
     * ARGB colours; the hover colour is reached by lerping from BUTTON with the hover amount.
     */
    private static final int BUTTON = 0xFF151515;
    private static final int BUTTON_HOVER = 0xFF1F1F1F;
    private static final int TEXT = 0xFFF7F4FC;
    private static final int TEXT_DISABLED = 0xFF817D89;
    /**
     * Compared by identity to notice when a different screen instance becomes current.
     */
    private static class_437 lastScreen;
    private static long screenOpenedAt;

    private VanillaScreenStyle() {
    }

    public static boolean shouldStyle() {
        // A null current screen fails the instanceof check, so this returns false.
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof class_433;
    }

    public static boolean shouldStyleButton(class_339 widget) {
        if (shouldStyle()) {
            return true;
        }

        class_437 screen = class_310.method_1551().field_1755;
        if (!(screen instanceof class_526)
                && !(screen instanceof class_500)
                && !(screen instanceof class_525)
                && !(screen instanceof class_422)) {
            return false;
        }
        // Only the button row along the bottom edge of the screen is styled.
        if (widget.method_46427() < screen.field_22790 - 55) {
            return false;
        }

        // Only class_2588 content can be matched by key; any other message content leaves the
        // button unstyled.
        if (!(widget.method_25369().method_10851() instanceof class_2588 content)) {
            return false;
        }
        return switch (content.method_11022()) {
            case "selectWorld.select", "selectWorld.create", "selectWorld.edit", "selectWorld.delete",
                    "selectWorld.recreate", "selectServer.select", "selectServer.add", "selectServer.direct",
                    "selectServer.edit", "selectServer.delete", "selectServer.refresh", "addServer.add",
                    "gui.back", "gui.cancel" -> true;
            default -> false;
        };
    }

    public static void drawButton(class_332 context, class_339 widget,
                                  float alpha, float hover) {
        // Exactly one matrix is pushed here, and the finally block pops it even if drawing throws,
        // keeping the stack balanced.
        pushButtonHover(context, widget, hover);
        try {
            drawButtonBody(context, widget, alpha, hover);
        } finally {
            context.method_51448().method_22909();
        }
    }

    private static void drawButtonBody(class_332 context, class_339 widget,
                                       float alpha, float hover) {
        float x = widget.method_46426();
        float y = widget.method_46427();
        float width = widget.method_25368();
        float height = widget.method_25364();
        // Inactive widgets (field_22763 false) are dimmed; with alpha 1 the brightness becomes
        // 0.46.
        float brightness = alpha * (widget.field_22763 ? 1.0F : 0.46F);

        context.method_51448().method_22903();
        // A dark copy offset one pixel down acts as a shadow; its opacity rises from 0.18 to 0.24
        // of brightness as hover goes from 0 to 1.
        RenderUtil.drawRoundedRect(context, x, y + 1.0F, width, height, 6.0F,
                RenderUtil.withAlpha(0xFF000000, brightness * (0.18F + hover * 0.06F)));
        RenderUtil.drawRoundedRect(context, x, y, width, height, 6.0F,
                RenderUtil.withAlpha(RenderUtil.lerpColor(BUTTON, BUTTON_HOVER, hover), brightness * 0.92F));

        Icon icon = iconFor(widget.method_25369());
        float fontSize = 6.45F;
        // Leaves 31 units of padding when an icon is drawn, else 13; a 200-wide button with an
        // icon allows 169 for text.
        float maxTextWidth = width - (icon == null ? 13.0F : 31.0F);
        String text = widget.method_25369().getString();
        text = CustomFontRenderer.trimToWidth(text, maxTextWidth, fontSize, CustomFontRenderer.FontWeight.SEMIBOLD);
        // Centres the text vertically, nudged up by 0.15.
        float textY = y + (height - CustomFontRenderer.getTextHeight(fontSize, CustomFontRenderer.FontWeight.SEMIBOLD)) * 0.5F - 0.15F;
        float centerX = x + width * 0.5F;
        CustomFontRenderer.drawCenteredText(context, text, centerX, textY, fontSize,
                RenderUtil.withAlpha(widget.field_22763 ? TEXT : TEXT_DISABLED, brightness),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        if (icon != null) {
            // MENU-weight glyphs are drawn slightly smaller than the other icon fonts.
            float iconSize = icon.weight == CustomFontRenderer.FontWeight.MENU ? 8.6F : 9.0F;
            float iconY = y + (height - CustomFontRenderer.getTextHeight(iconSize, icon.weight)) * 0.5F - 0.25F;
            // The icon sits centred 10 units in from the left edge, and its colour blends toward
            // TEXT as hover rises.
            CustomFontRenderer.drawCenteredText(context, icon.glyph, x + 10.0F, iconY,
                    iconSize, RenderUtil.withAlpha(RenderUtil.lerpColor(0xFFB9B3C7, TEXT, hover), brightness), icon.weight);
        }
        // Pops the matrix pushed at the start of this method, separate from the hover matrix the
        // caller pops.
        context.method_51448().method_22909();
    }

    public static void drawSlider(class_332 context, class_339 widget,
                                  double value, float alpha, float hover) {
        pushButtonHover(context, widget, hover);
        try {
            drawButtonBody(context, widget, alpha, hover);
            float trackX = widget.method_46426() + 5.0F;
            float trackY = widget.method_46427() + widget.method_25364() - 3.7F;
            // Kept at least 1 wide so very narrow sliders still get a track.
            float trackWidth = Math.max(1.0F, widget.method_25368() - 10.0F);
            // Out-of-range values are clamped; 1.3 draws as full and -0.2 as empty.
            float progress = (float) Math.max(0.0, Math.min(1.0, value));
            float brightness = alpha;
            RenderUtil.drawRoundedRect(context, trackX, trackY, trackWidth, 1.45F, 0.73F,
                    RenderUtil.withAlpha(accent(), brightness * 0.18F));
            if (progress > 0.001F) {
                // A tiny nonzero progress still shows a 1.45-wide stub; progress at or below 0.001
                // draws no fill.
                float fillWidth = Math.max(1.45F, trackWidth * progress);
                RenderUtil.drawRoundedRect(context, trackX, trackY, fillWidth, 1.45F, 0.73F,
                        RenderUtil.withAlpha(accent(), brightness * 0.96F));
            }
        } finally {
            context.method_51448().method_22909();
        }
    }

    // Pushes a matrix that scales the widget around its center; the caller pops it.
    private static void pushButtonHover(class_332 context, class_339 widget, float hover) {
        // Full hover enlarges the widget by 2.6%, to scale 1.026.
        float scale = 1.0F + hover * 0.026F;
        float cx = widget.method_46426() + widget.method_25368() * 0.5F;
        float cy = widget.method_46427() + widget.method_25364() * 0.5F;
        context.method_51448().method_22903();
        // Translate, scale and translate back so the scaling happens around the widget centre
        // rather than the origin.
        context.method_51448().method_46416(cx, cy, 0.0F);
        context.method_51448().method_22905(scale, scale, 1.0F);
        context.method_51448().method_46416(-cx, -cy, 0.0F);
    }

    public static float animateHover(float current, boolean hovered, long elapsedNanos) {
        // Elapsed time is clamped to 0..0.05 s, so a long stall cannot make the value jump. At
        // 0.016 s the response is about 0.213, moving 0 toward 1 by that much. At the 0.05 cap it
        // is about 0.528, and negative time gives no change.
        float dt = Math.min(0.05F, Math.max(0.0F, elapsedNanos / 1_000_000_000.0F));
        float target = hovered ? 1.0F : 0.0F;
        float response = 1.0F - (float) Math.exp(-15.0F * dt);
        return current + (target - current) * response;
    }

    public static float appearance() {
        ensureScreenState();
        long now = System.nanoTime();
        // Progress runs linearly from 0 to 1 over 430 ms after the screen change was first
        // noticed, then is eased.
        float progress = clamp((now - screenOpenedAt) / 430_000_000.0F);
        return RenderUtil.easeOutCubic(progress);
    }

    private static void ensureScreenState() {
        class_437 current = class_310.method_1551().field_1755;
        // Identity check: even a new instance of the same screen type restarts the timer.
        if (current == lastScreen) {
            return;
        }
        lastScreen = current;
        screenOpenedAt = System.nanoTime();
    }

    private static float clamp(float value) {
        return Math.min(1.0F, Math.max(0.0F, value));
    }

    private static int accent() {
        try {
            // Any Throwable from guiAccent falls back to the fixed accent colour.
            return CustomTheme.guiAccent();
        } catch (Throwable ignored) {
            return 0xFF7F94DD;
        }
    }

    private static Icon iconFor(class_2561 message) {
        class_437 screen = class_310.method_1551().field_1755;
        // Icons are only drawn on class_433 screens; elsewhere buttons show text alone.
        if (!(screen instanceof class_433)) {
            return null;
        }
        if (!(message.method_10851() instanceof class_2588 content)) {
            return null;
        }
        return switch (content.method_11022()) {
            case "menu.returnToGame" -> solar("\uF113");
            case "gui.advancements" -> solar("\uF15B");
            case "gui.stats" -> solar("\uF15C");
            case "menu.sendFeedback", "menu.feedback" -> solar("\uF15D");
            case "menu.reportBugs" -> solar("\uF15E");
            case "menu.options" -> new Icon("\uF001", CustomFontRenderer.FontWeight.MENU);
            case "menu.shareToLan" -> new Icon("\uF209", CustomFontRenderer.FontWeight.HUD_ICONS);
            case "menu.playerReporting" -> solar("\uF127");
            case "menu.server_links" -> solar("\uF123");
            case "menu.returnToMenu", "menu.disconnect" -> new Icon("\uF000", CustomFontRenderer.FontWeight.MENU);
            default -> null;
        };
    }

    private static Icon solar(String glyph) {
        return new Icon(glyph, CustomFontRenderer.FontWeight.SOLAR_ICONS);
    }

    /**
     * Pairs a glyph string with the font weight needed to render it.
     */
    private record Icon(String glyph, CustomFontRenderer.FontWeight weight) {
    }
}
