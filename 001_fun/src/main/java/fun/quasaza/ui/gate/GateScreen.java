/*
 * Draws a blocking notice from RemoteConfig: a centred card with a red title, a wrapped message
 * and a single button that opens a link. resolve re-reads the config on every draw, so the text
 * follows config changes while the screen is open. Drawing also stores the button rectangle in
 * fields, which the click handler hit-tests. The card fades and scales in over the first 220 ms
 * after construction, using openMs.
 */
package fun.quasaza.ui.gate;

import fun.quasaza.systems.network.RemoteConfig;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public final class GateScreen extends class_437 {

    private static final int CARD_BG      = 0xF22E2E3A;
    private static final int CARD_BORDER  = 0x28FFFFFF;
    private static final int SHADOW       = 0x55000000;
    private static final int TITLE_RED    = 0xFFFF6157;
    private static final int TEXT         = 0xFFFFFFFF;
    private static final int MUTED        = 0xFFC8C8D2;
    private static final int BTN_A        = 0xFF6B5CFF;
    private static final int BTN_B        = 0xFF8B7BFF;

    private enum Kind { UPDATE, BLOCK, BAN }

    /**
     * Set when the screen is constructed; it is the time base for the fade-in.
     */
    private final long openMs = System.currentTimeMillis();
    private Kind kind;
    private String title = "";
    private String message = "";
    private String buttonLabel = "";
    private String buttonUrl = "";

    /**
     * Written during drawing and read by the hover and click checks, so they stay zero until the
     * first draw.
     */
    private float btnX, btnY, btnW, btnH;
    private boolean btnHover;

    public GateScreen() { super(class_2561.method_43470("cryem")); }

    public boolean stillRequired() {
        return RemoteConfig.getInstance().isGated();
    }

    /**
     * Checks in priority order: ban first, then client block, otherwise update. The update text is
     * shown whenever neither of the first two flags is set.
     */
    private void resolve() {
        RemoteConfig rc = RemoteConfig.getInstance();
        if (rc.isBanned()) {
            kind = Kind.BAN;
            title = ClientLanguage.text("ui.gate.ban_title", "Доступ запрещён");
            String reason = rc.getBanReason();
            // A non-blank reason from the config wins; otherwise the localized fallback text is
            // used.
            message = reason != null && !reason.isBlank() ? reason
                    : ClientLanguage.text("ui.gate.ban_message", "Ваше устройство заблокировано.");
            buttonLabel = ClientLanguage.text("ui.gate.support", "Поддержка");
            buttonUrl = orDefault(rc.getBlockUrl());
        } else if (rc.isClientBlocked()) {
            kind = Kind.BLOCK;
            title = ClientLanguage.text("ui.gate.block_title", "Клиент заблокирован");
            String m = rc.getBlockMessage();
            message = m != null && !m.isBlank() ? m
                    : ClientLanguage.text("ui.gate.block_message", "Клиент временно недоступен. Следите за новостями в нашем Telegram.");
            buttonLabel = ClientLanguage.text("ui.gate.details", "Подробнее");
            buttonUrl = orDefault(rc.getBlockUrl());
        } else {
            kind = Kind.UPDATE;
            title = ClientLanguage.text("ui.gate.update_title", "Требуется обновление");
            String m = rc.getUpdateMessage();
            message = m != null && !m.isBlank() ? m
                    : ClientLanguage.text("ui.gate.update_message", "Эта версия клиента устарела. Установите последнюю версию, чтобы продолжить игру.");
            buttonLabel = ClientLanguage.text("ui.gate.update", "Обновить");
            buttonUrl = orDefault(rc.getUpdateUrl());
        }
    }

    /**
     * A null or blank URL is replaced by a fixed fallback link.
     */
    private static String orDefault(String url) {
        return url != null && !url.isBlank() ? url : "https://t.me/example_channel";
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        resolve();
        super.method_25420(ctx, mouseX, mouseY, delta);

        float sw = field_22789, sh = field_22790;
        // t rises linearly from 0 to 1 over 220 ms and ease is a quadratic ease-out; at 110 ms
        // t=0.5 and ease=0.75.
        float t = Math.min(1f, (System.currentTimeMillis() - openMs) / 220f);
        float ease = 1f - (1f - t) * (1f - t);
        // The fade alpha goes in the top byte over black RGB; at ease=0.75 it is
        // (int)(128·0.75)=96.
        int dim = ((int) (0x80 * ease)) << 24;
        RenderUtil.drawRect(ctx, 0, 0, sw, sh, dim);

        // The card is 70% of the screen width, capped at 280; a 300-wide screen gives 210.
        float cardW = Math.min(sw * 0.7f, 280f);
        float pad = 16f, titleSize = 14.5f, bodySize = 10.5f, lineGap = 3.5f;
        float innerW = cardW - pad * 2f;
        List<String> lines = wrap(message, innerW, bodySize, CustomFontRenderer.FontWeight.REGULAR);
        float bodyLineH = CustomFontRenderer.getTextHeight(bodySize, CustomFontRenderer.FontWeight.REGULAR);
        float iconR = 6.5f;
        float headerH = Math.max(iconR * 2f,
                CustomFontRenderer.getTextHeight(titleSize, CustomFontRenderer.FontWeight.BOLD));
        btnH = 29f;
        // Height is the header, a 12 gap, one line height plus lineGap per wrapped line, a 14 gap
        // and the button.
        float contentH = headerH + 12f + lines.size() * (bodyLineH + lineGap) + 14f + btnH;
        float cardH = contentH + pad * 2f;

        // Scale goes from 0.96 to 1 with ease. The translate–scale–translate sequence grows the
        // card about the screen centre, and method_22903 is paired with method_22909 after the
        // button.
        float scale = 0.96f + 0.04f * ease;
        float cardX = (sw - cardW) / 2f, cardY = (sh - cardH) / 2f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(sw / 2f, sh / 2f, 0);
        ctx.method_51448().method_22905(scale, scale, 1f);
        ctx.method_51448().method_46416(-sw / 2f, -sh / 2f, 0);

        // The shadow is drawn first and 5 px lower so the card covers all of it except the bottom
        // edge.
        RenderUtil.drawRoundedRect(ctx, cardX, cardY + 5f, cardW, cardH, 20f, SHADOW);
        RenderUtil.drawRoundedRect(ctx, cardX, cardY, cardW, cardH, 20f, CARD_BG);
        RenderUtil.drawRoundedOutline(ctx, cardX, cardY, cardW, cardH, 20f, 1f, CARD_BORDER);

        float cx = sw / 2f, cursorY = cardY + pad;
        float titleW = CustomFontRenderer.getTextWidth(title, titleSize, CustomFontRenderer.FontWeight.BOLD);
        // The icon, an 8 px gap and the title are centred as one group.
        float groupW = iconR * 2f + 8f + titleW;
        float gx = cx - groupW / 2f;
        float iconCx = gx + iconR, iconCy = cursorY + headerH / 2f;
        RenderUtil.drawCircle(ctx, iconCx, iconCy, iconR, TITLE_RED);
        CustomFontRenderer.drawCenteredText(ctx, "!", iconCx,
                iconCy - CustomFontRenderer.getTextHeight(11f, CustomFontRenderer.FontWeight.BOLD) / 2f,
                11f, TEXT, CustomFontRenderer.FontWeight.BOLD);
        CustomFontRenderer.drawText(ctx, title, gx + iconR * 2f + 8f,
                iconCy - CustomFontRenderer.getTextHeight(titleSize, CustomFontRenderer.FontWeight.BOLD) / 2f,
                titleSize, TITLE_RED, CustomFontRenderer.FontWeight.BOLD);

        cursorY += headerH + 12f;
        for (String line : lines) {
            CustomFontRenderer.drawCenteredText(ctx, line, cx, cursorY, bodySize, MUTED,
                    CustomFontRenderer.FontWeight.REGULAR);
            cursorY += bodyLineH + lineGap;
        }
        // The last body line already added lineGap, so this step makes the gap before the button
        // exactly 14.
        cursorY += 14f - lineGap;

        btnW = Math.min(innerW, 180f);
        btnX = cx - btnW / 2f; btnY = cursorY;
        float radius = btnH / 2f;
        // The alpha byte is 0xFF when hovered and 0xF0 otherwise, ORed over the gradient's RGB.
        int alpha = btnHover ? 0xFF : 0xF0;
        RenderUtil.drawRoundedGradientH(ctx, btnX, btnY, btnW, btnH, radius,
                (alpha << 24) | 0x6B5CFF, (alpha << 24) | 0x8B7BFF);
        float lblSize = 11.5f;
        CustomFontRenderer.drawCenteredText(ctx, buttonLabel, cx,
                btnY + (btnH - CustomFontRenderer.getTextHeight(lblSize, CustomFontRenderer.FontWeight.SEMIBOLD)) / 2f,
                lblSize, TEXT, CustomFontRenderer.FontWeight.SEMIBOLD);

        ctx.method_51448().method_22909();
        // Hover is computed after drawing from unscaled mouse coordinates, so it changes the
        // button alpha on the next frame.
        btnHover = mouseX >= btnX && mouseX <= btnX + btnW && mouseY >= btnY && mouseY <= btnY + btnH;
    }

    /**
     * Splits on newlines with limit −1, so trailing empty paragraphs survive: "a\n" gives "a" and
     * "". Words are split on single spaces, and a line breaks only when it is non-empty. A single
     * word wider than maxWidth therefore stays whole on its own line.
     */
    private List<String> wrap(String text, float maxWidth, float size, CustomFontRenderer.FontWeight weight) {
        List<String> out = new ArrayList<>();
        if (text == null) return out;
        for (String paragraph : text.split("\n", -1)) {
            String[] words = paragraph.split(" ");
            StringBuilder line = new StringBuilder();
            for (String word : words) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (CustomFontRenderer.getTextWidth(candidate, size, weight) > maxWidth && line.length() > 0) {
                    out.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(candidate);
                }
            }
            out.add(line.toString());
        }
        return out;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 inside the stored rectangle opens the link; every other click goes to the
        // superclass.
        if (button == 0 && mouseX >= btnX && mouseX <= btnX + btnW
                && mouseY >= btnY && mouseY <= btnY + btnH) {
            openLink();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    private void openLink() {
        // A malformed URL makes URI.create throw; the catch means a bad link does nothing.
        try {
            class_156.method_668().method_673(URI.create(buttonUrl));
        } catch (Throwable ignored) {}
    }

    @Override
    public boolean method_25422() { return false; }

    @Override
    public boolean method_25421() { return true; }
}
