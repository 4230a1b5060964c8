/*
 * Changes how chat messages are added and, while the Animations module is active or Globals chat
 * is on, takes over drawing the chat panel. When a message is added through method_44811, a HEAD
 * hook pads it with Globals.withLogoSpace. A RETURN hook then merges the two newest class_303
 * entries of field_2061 into one entry with an " (xN)" counter when ChatHelper is enabled. The
 * render hook cancels method_1805 and redraws each visible class_7590 from field_2064 itself. It
 * uses enough$messageAnimation for a per-line slide-in, whose start times are kept in
 * enough$messageAnimationStarts, and then draws the Globals logo and a scrollbar.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import fun.quasaza.systems.modules.modules.client.Globals;
import fun.quasaza.systems.modules.modules.utils.ChatHelper;
import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.StencilUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_303;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_338;
import net.minecraft.class_3532;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_338.class)
public abstract class ChatHudMixin {
    @Shadow @Final private class_310 field_2062;
    @Shadow @Final private List<class_303> field_2061;
    @Shadow @Final private List<class_303.class_7590> field_2064;
    @Shadow private int field_2066;
    @Shadow private boolean field_2067;

    @Shadow private boolean method_23677() { return false; }
    @Shadow private static double method_19348(int age) { return 0.0D; }
    @Shadow public abstract boolean method_1819();
    @Shadow public abstract int method_1811();
    @Shadow public abstract double method_1814();
    @Shadow public abstract int method_1813();
    @Shadow private int method_44752() { return 0; }
    @Shadow private int method_45588(double x, double y) { return -1; }
    @Shadow private int method_44720(class_303.class_7590 line) { return 0; }
    @Shadow private void method_44719(class_332 context, int x, int y, class_7591.class_7592 icon) {}
    @Shadow private void method_44813() {}

    /**
     * Maps a message key to the wall-clock time in milliseconds when that line was first animated;
     * the 256-entry cap is enforced in enough$messageAnimation.
     */
    @Unique private final Map<Long, Long> enough$messageAnimationStarts = new HashMap<>();
    @Unique private static final Pattern enough$stackSuffixPattern = Pattern.compile(" \\(x(\\d+)\\)$");

    @Unique
    @ModifyVariable(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 enough$reserveGlobalsLogoSpace(class_2561 message) {
        // Runs at HEAD, so the message that is stored, and later compared for stacking, already
        // carries the logo padding; with Globals chat off the message passes through untouched.
        if (!Globals.chatEnabled()) return message;
        Globals.refreshVisibleAliasesFromPlayerList();
        return Globals.withLogoSpace(message);
    }

    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("RETURN"))
    private void enough$stackDuplicateMessages(class_2561 message, class_7469 signature, class_7591 indicator, CallbackInfo ci) {
        // Index 0 is treated as the newest entry and index 1 as the one before it; with fewer than
        // two entries there is nothing to merge.
        if (ChatHelper.INSTANCE == null || !ChatHelper.INSTANCE.isEnabled() || field_2061.size() < 2) return;
        class_303 current = field_2061.get(0);
        class_303 previous = field_2061.get(1);
        if (current == null || previous == null || current.comp_893() == null || previous.comp_893() == null) return;

        String currentText = enough$baseStackText(current.comp_893().getString());
        String previousText = enough$baseStackText(previous.comp_893().getString());
        // Both texts are compared with any counter stripped, so "hi" arriving after "hi (x3)"
        // matches; blank text never stacks.
        if (currentText.isBlank() || !currentText.equals(previousText)) return;

        // Example: a previous entry "hi (x3)" gives stackCount 3, so count is 4 and the merged
        // entry reads "hi (x4)"; a previous entry without a counter gives 1, so count is 2.
        int count = Math.max(1, enough$stackCount(previous.comp_893().getString())) + 1;
        class_5250 stacked = current.comp_893().method_27661().method_10852(class_2561.method_43470(" (x" + count + ")").method_27692(class_124.field_1080));
        // The merged entry keeps comp_892 and comp_894 of the current entry and passes null in the
        // third slot; the older entry is then removed so only one remains.
        field_2061.set(0, new class_303(current.comp_892(), stacked, null, current.comp_894()));
        field_2061.remove(1);
        method_44813();
    }

    /**
     * Takes over chat rendering while chat animations or the Globals chat logo are active.
     */
    @Inject(method = "method_1805", at = @At("HEAD"), cancellable = true)
    private void enough$animatedRender(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        // A RETURN hook never runs once this HEAD callback cancels, so the custom path resets
        // state itself, both here and at each of its exits.
        StencilUtil.resetRenderState();
        Animations animations = Animations.active();
        // With neither Animations nor Globals chat active the callback returns without cancelling,
        // so the original body draws and enough$resetStateAfterChat runs afterwards.
        if (animations == null && !Globals.chatEnabled()) return;
        ci.cancel();

        if (method_23677()) {
            StencilUtil.resetRenderState();
            return;
        }

        int visibleLineCount = method_1813();
        int messageCount = field_2064.size();
        if (messageCount <= 0) {
            StencilUtil.resetRenderState();
            return;
        }

        class_327 textRenderer = field_2062.field_1772;
        double scale = method_1814();
        int width = class_3532.method_15384(method_1811() / scale);
        int screenHeight = context.method_51443();
        int lineHeight = method_44752();
        // Reduces to round(-8 - 4s) for the option value s: s = 0 gives -8, s = 0.5 gives -10 and
        // s = 1 gives -12.
        int lineSpacingOffset = (int) Math.round(-8.0D * (((Double) field_2062.field_1690.method_42546().method_41753()).doubleValue() + 1.0D) + 4.0D * ((Double) field_2062.field_1690.method_42546().method_41753()).doubleValue());
        int bottomY = class_3532.method_15357((screenHeight - 40) / scale);
        // The mouse position is converted into the same space this render uses, so method_45588
        // can find the hovered entry.
        int hoveredEndIndex = method_45588(enough$toChatLineX(mouseX), enough$toChatLineY(mouseY));
        // When the option lies in 0..1 this maps it into 0.1..1; for example, 0.5 gives 0.55.
        double chatOpacity = (((Double) field_2062.field_1690.method_42542().method_41753()) * 0.9D) + 0.1D;
        double backgroundOpacity = (Double) field_2062.field_1690.method_42550().method_41753();
        int renderedLines = 0;

        context.method_51448().method_22903();
        context.method_51448().method_22905((float) scale, (float) scale, 1.0F);
        context.method_51448().method_46416(4.0F, 0.0F, 0.0F);

        // Walks upward from the bottom line, offset by the scroll amount field_2066, and stops
        // when the list ends or visibleLineCount lines have been visited.
        for (int lineIndex = 0; lineIndex + field_2066 < field_2064.size() && lineIndex < visibleLineCount; lineIndex++) {
            int visibleIndex = lineIndex + field_2066;
            class_303.class_7590 line = field_2064.get(visibleIndex);
            if (line == null) continue;

            int age = currentTick - line.comp_895();
            // When unfocused, lines that are 200 or more ticks old are skipped; when focused,
            // every line gets a time alpha of 1.
            if (age >= 200 && !focused) continue;

            double timeAlpha = focused ? 1.0D : method_19348(age);
            // Example: a time alpha of 1 and a chat opacity of 0.55 give a text alpha of 140; any
            // line at 3 or below is not drawn.
            int textAlpha = (int) (255.0D * timeAlpha * chatOpacity);
            int bgAlpha = (int) (255.0D * timeAlpha * backgroundOpacity);
            if (textAlpha <= 3) continue;

            // Counted before the animation alpha check below, so a line that its slide-in has
            // faded out still adds to the scrollbar height.
            renderedLines++;
            int y = bottomY - lineIndex * lineHeight;
            int textY = y + lineSpacingOffset;
            float[] messageAnimation = enough$messageAnimation(currentTick, line, focused, width);
            textAlpha = (int) (textAlpha * messageAnimation[3]);
            bgAlpha = (int) (bgAlpha * messageAnimation[3]);
            if (textAlpha <= 3) continue;

            // This push is matched by the second pop at the end of the iteration and the inner
            // push by the first; there is no continue between them, so the stack stays balanced.
            context.method_51448().method_22903();
            context.method_51448().method_46416(messageAnimation[0], messageAnimation[1], 0.0F);
            // Translating to textY + 4, scaling, then translating back makes the line scale about
            // that y instead of about y 0.
            if (messageAnimation[2] != 1.0F) {
                context.method_51448().method_46416(0.0F, textY + 4.0F, 0.0F);
                context.method_51448().method_22905(messageAnimation[2], messageAnimation[2], 1.0F);
                context.method_51448().method_46416(0.0F, -(textY + 4.0F), 0.0F);
            }

            // The fill colour sets only the alpha byte, so its RGB is 0.
            context.method_25294(-4, y - lineHeight, width + 8, y, bgAlpha << 24);

            class_7591 indicator = line.comp_897();
            if (indicator != null) {
                int indicatorColor = indicator.comp_899() | (textAlpha << 24);
                context.method_25294(-4, y - lineHeight, -2, y, indicatorColor);
                // The indicator icon is drawn only for the entry under the mouse.
                if (visibleIndex == hoveredEndIndex && indicator.comp_900() != null) {
                    int iconX = method_44720(line);
                    int iconY = textY + 9;
                    method_44719(context, iconX, iconY, indicator.comp_900());
                }
            }

            context.method_51448().method_22903();
            context.method_51448().method_46416(0.0F, 0.0F, 50.0F);
            context.method_35720(textRenderer, line.comp_896(), 0, textY, (textAlpha << 24) | 0xFFFFFF);
            enough$renderGlobalsChatLogo(context, textRenderer, line.comp_896(), textY, textAlpha);
            context.method_51448().method_22909();
            context.method_51448().method_22909();
        }

        if (focused) {
            int totalHeight = messageCount * lineHeight;
            int renderedHeight = renderedLines * lineHeight;
            // Example: 100 messages, lineHeight 9 and 10 rendered lines give totalHeight 900,
            // renderedHeight 90 and a bar 90*90/900 = 9 tall; with no scroll and bottomY 440,
            // scrollbarY is -440, so the bar spans y 440 up to 431.
            int scrollbarY = field_2066 * renderedHeight / messageCount - bottomY;
            int scrollbarH = renderedHeight * renderedHeight / totalHeight;
            // When every message fits, the total and rendered heights are equal and no bar is
            // drawn.
            if (totalHeight != renderedHeight) {
                int alpha = scrollbarY > 0 ? 170 : 96;
                int color = field_2067 ? 13382451 : 3355562;
                int x = width + 4;
                context.method_51737(x, -scrollbarY, x + 2, -scrollbarY - scrollbarH, 100, color + (alpha << 24));
                context.method_51737(x + 2, -scrollbarY, x + 1, -scrollbarY - scrollbarH, 100, 13421772 + (alpha << 24));
            }
        }

        // Pops the scale and x shift that were pushed before the loop.
        context.method_51448().method_22909();
        StencilUtil.resetRenderState();
    }

    @Inject(method = "method_1805", at = @At("RETURN"))
    private void enough$resetStateAfterChat(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused, CallbackInfo ci) {
        // Reached only when the HEAD hook did not cancel, that is, on the original render path.
        StencilUtil.resetRenderState();
    }

    /**
     * Returns {offsetX, offsetY, scale, alpha}; the neutral {0, 0, 1, 1} is returned when the
     * option is off, when chat is focused or scrolled, or when a line's age is outside 0..28
     * ticks.
     */
    @Unique
    private float[] enough$messageAnimation(int currentTick, class_303.class_7590 line, boolean focused, int width) {
        Animations animations = Animations.active();
        if (animations == null || !animations.chatMessageAnimation.get()) return enough$messageAnimationValues(0.0F, 0.0F, 1.0F, 1.0F);
        if (focused || field_2066 > 0) return enough$messageAnimationValues(0.0F, 0.0F, 1.0F, 1.0F);

        int age = currentTick - line.comp_895();
        if (age < 0 || age > 28) return enough$messageAnimationValues(0.0F, 0.0F, 1.0F, 1.0F);

        long key = enough$messageKey(line);
        long now = System.currentTimeMillis();
        // The start time is wall-clock time from the first animated render of this key, so the
        // slide always lasts 430 ms whatever the tick rate.
        long startedAt = enough$messageAnimationStarts.computeIfAbsent(key, ignored -> now);
        // Once there are more than 256 keys the map is emptied and only the current key is kept;
        // other young lines then get a new start time and replay their slide.
        if (enough$messageAnimationStarts.size() > 256) {
            enough$messageAnimationStarts.clear();
            enough$messageAnimationStarts.put(key, startedAt);
        }

        // Example: 215 ms after the start, raw is 0.5; from 430 ms on it stays at 1.
        float raw = Math.max(0.0F, Math.min(1.0F, (now - startedAt) / 430.0F));
        float move = RenderUtil.easeOutCubic(raw);
        float fade = RenderUtil.easeInOutCubic(raw);
        // When move is 0 the line sits width + 12 to the left of its place; when move is 1 the
        // offset is 0.
        float offsetX = -(width + 12.0F) * (1.0F - move);
        float offsetY = 0.0F;
        float scale = 1.0F;
        // Example: at the 0.05 floor a text alpha of 255 becomes 12, which is still above the skip
        // threshold of 3.
        float alpha = Math.max(0.05F, fade);
        return enough$messageAnimationValues(offsetX, offsetY, scale, alpha);
    }

    /**
     * Puts the creation tick in the upper 32 bits and the content hash in the lower 32 bits; the
     * mask stops a negative hash from sign-extending over the tick bits. Lines with the same tick
     * and hash share one key.
     */
    @Unique
    private long enough$messageKey(class_303.class_7590 line) {
        long added = line == null ? 0L : line.comp_895();
        int contentHash = line == null || line.comp_896() == null ? 0 : line.comp_896().hashCode();
        return (added << 32) ^ ((long) contentHash & 0xFFFFFFFFL);
    }

    /**
     * Undoes the scale and the 4-unit x shift applied in the render hook.
     */
    private double enough$toChatLineX(double x) { return x / method_1814() - 4.0D; }

    /**
     * Mirrors the 40-unit margin used for bottomY and divides by scale times line height, giving a
     * y value in line units.
     */
    private double enough$toChatLineY(double y) {
        double scaledY = field_2062.method_22683().method_4502() - y - 40.0D;
        return scaledY / (method_1814() * (double) method_44752());
    }

    @Unique
    private float[] enough$messageAnimationValues(float offsetX, float offsetY, float scale, float alpha) {
        return new float[] {offsetX, offsetY, scale, alpha};
    }

    /**
     * Strips one trailing counter, so "gg (x12)" becomes "gg"; null becomes an empty string, which
     * never stacks.
     */
    @Unique
    private static String enough$baseStackText(String text) {
        if (text == null) return "";
        return enough$stackSuffixPattern.matcher(text).replaceFirst("");
    }

    /**
     * Reads the counter digits; a missing counter, null text, or digits too large for an int all
     * give 1.
     */
    @Unique
    private static int enough$stackCount(String text) {
        if (text == null) return 1;
        Matcher matcher = enough$stackSuffixPattern.matcher(text);
        if (!matcher.find()) return 1;
        try {
            return Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }


    /**
     * Draws the logo glyph just left of the match that Globals.findEnoughUser finds in the line's
     * plain text, faded by the line's text alpha.
     */
    @Unique
    private void enough$renderGlobalsChatLogo(class_332 context, class_327 textRenderer, class_5481 content, int textY, int textAlpha) {
        if (!Globals.chatEnabled()) return;
        if (content == null || textAlpha <= 3) return;

        String line = enough$orderedTextToString(content);
        Globals.Match match = Globals.findEnoughUser(line);
        if (!match.found()) return;

        // Example: a prefix 40 wide puts the icon at 40 - 9.5 - 1.5 = 29; anything that would fall
        // below 0 is clamped to 0.
        float beforeWidth = textRenderer.method_1727(line.substring(0, match.start()));
        float iconSize = 9.5f;
        float iconX = Math.max(0.0f, beforeWidth - iconSize - 1.5f);
        int color = RenderUtil.withAlpha(-3633665, textAlpha / 255.0f);

        context.method_51452();
        CustomFontRenderer.drawText(context, "\uf002", iconX, textY - 1.1f, iconSize, color, CustomFontRenderer.FontWeight.LOGO);
    }

    /**
     * Appends every code point in visit order and drops style; returning true keeps the visitor
     * going to the end.
     */
    @Unique
    private static String enough$orderedTextToString(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
