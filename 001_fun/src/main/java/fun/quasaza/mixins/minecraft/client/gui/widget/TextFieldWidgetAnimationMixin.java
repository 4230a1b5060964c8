/*
 * Redraws a class_342 text field with per-character animations, but only while the current screen
 * is a class_408 and an Animations module is active; otherwise the original rendering runs. Each
 * frame compares the text with the previous frame's copy to find one typed or removed position and
 * stamp its start time, then draws the visible slice with that character popping in or out, the
 * trailing field_2106 text, and a blinking cursor. Timers are cleared after their animations
 * finish, so the draw methods rely on the start-time fields being zero when nothing is in
 * progress.
 */
package fun.quasaza.mixins.minecraft.client.gui.widget;

import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_3532;
import net.minecraft.class_408;
import net.minecraft.class_7833;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_342.class)
public abstract class TextFieldWidgetAnimationMixin {
    @Shadow private String field_2092;
    @Shadow private int field_2103;
    @Shadow private int field_2102;
    @Shadow private int field_2100;
    @Shadow private int field_2098;
    @Shadow private boolean field_2094;
    @Shadow private String field_2106;
    @Shadow public abstract boolean method_1885();
    @Shadow public abstract int method_1859();

    /**
     * Text seen on the previous frame; typed and removed state below are derived by diffing
     * against it, and a start time of zero means no animation.
     */
    @Unique private String enough$lastText = "";
    @Unique private int enough$typedIndex = -1;
    @Unique private long enough$typedStartMs = 0L;
    @Unique private String enough$removedChar = "";
    @Unique private int enough$removedIndex = -1;
    @Unique private long enough$removedStartMs = 0L;

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void enough$renderAnimatedChatInput(class_332 ctx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        class_310 client = class_310.method_1551();
        // Keeping lastText in sync while inactive stops a stale diff from firing an animation the
        // moment the chat screen opens.
        if (!(client.field_1755 instanceof class_408) || Animations.active() == null) {
            enough$lastText = field_2092 == null ? "" : field_2092;
            return;
        }

        class_342 self = (class_342) (Object) this;
        // When method_1885() is false the field is cancelled and draws nothing at all.
        if (!method_1885()) {
            ci.cancel();
            return;
        }

        ci.cancel();

        String value = field_2092 == null ? "" : field_2092;
        enough$updateInputAnimation(value);

        class_327 textRenderer = client.field_1772;
        int x = self.method_46426();
        int y = self.method_46427();
        int maxWidth = Math.max(4, method_1859());

        // field_2103 is treated as the first visible index and clamped to the text, so the slice
        // and every index below are relative to it.
        int first = Math.max(0, Math.min(field_2103, value.length()));
        String visible = value.substring(first);
        String clipped = textRenderer.method_27523(visible, maxWidth);

        // field_2094 picks between the two shadowed colours, and a zero alpha byte is forced to
        // opaque.
        int color = enough$opaque(field_2094 ? field_2100 : field_2098);
        // The typed index is moved into clipped coordinates; if it scrolled off or was clipped
        // away, -1 makes the text draw plainly.
        int typedVisibleIndex = enough$typedIndex - first;
        if (typedVisibleIndex < 0 || typedVisibleIndex >= clipped.length()) typedVisibleIndex = -1;

        enough$drawVanillaAnimatedInput(ctx, textRenderer, clipped, x, y, color, typedVisibleIndex, enough$typedStartMs);
        enough$drawRemovedChar(ctx, textRenderer, clipped, x, y, color, first);
        enough$drawSuggestion(ctx, textRenderer, clipped, x, y);
        enough$drawCursor(ctx, textRenderer, self, value, clipped, x, y, color, first);
        enough$cleanupAnimationTimers();
    }

    @Unique
    private void enough$updateInputAnimation(String value) {
        // Only one change per frame is animated, found at the first differing index; pasting
        // several characters animates just the first.
        if (value.equals(enough$lastText)) return;

        long now = System.currentTimeMillis();
        int prefix = enough$commonPrefix(enough$lastText, value);

        // Example: "helo" to "hello" gives prefix 3, so the inserted 'l' at index 3 animates in
        // and any pending removal is dropped.
        if (value.length() > enough$lastText.length()) {
            enough$typedIndex = prefix;
            enough$typedStartMs = now;
            enough$removedChar = "";
            enough$removedStartMs = 0L;
        } else if (value.length() < enough$lastText.length()) {
            enough$removedIndex = prefix;
            // Example: "hello" to "helo" gives prefix 3, so removedChar is "l" at index 3.
            enough$removedChar = enough$lastText.substring(prefix, Math.min(prefix + 1, enough$lastText.length()));
            enough$removedStartMs = now;
            enough$typedIndex = -1;
            enough$typedStartMs = 0L;
        } else {
            enough$typedIndex = -1;
            enough$typedStartMs = 0L;
            enough$removedChar = "";
            enough$removedStartMs = 0L;
        }

        enough$lastText = value;
    }

    @Unique
    private void enough$drawVanillaAnimatedInput(class_332 ctx, class_327 textRenderer, String text, int x, int y, int color, int typedIndex, long typedStartMs) {
        if (text == null || text.isEmpty()) return;

        // An index outside the slice means no animation, so the whole slice draws in one call.
        if (typedIndex < 0 || typedIndex >= text.length()) {
            ctx.method_25303(textRenderer, text, x, y, color);
            return;
        }

        String prefix = typedIndex > 0 ? text.substring(0, typedIndex) : "";
        String symbol = text.substring(typedIndex, typedIndex + 1);
        String suffix = typedIndex + 1 < text.length() ? text.substring(typedIndex + 1) : "";

        int prefixW = prefix.isEmpty() ? 0 : textRenderer.method_1727(prefix);
        int symbolW = Math.max(1, textRenderer.method_1727(symbol));
        int symbolX = x + prefixW;

        if (!prefix.isEmpty()) {
            ctx.method_25303(textRenderer, prefix, x, y, color);
        }

        // Progress runs from 0 to 1 over 220 ms; 110 ms in gives 0.5, and a zero start time means
        // fully shown.
        float progress = typedStartMs <= 0L ? 1.0F : class_3532.method_15363((System.currentTimeMillis() - typedStartMs) / 220.0F, 0.0F, 1.0F);
        float eased = RenderUtil.easeOutBack(progress);

        // Scale grows from 0.10 to 1.0 with the eased value, while alpha and rotation use it
        // capped at 1, going from 70% to full alpha and from -50 degrees to upright.
        float scale = 0.10F + 0.90F * eased;
        int symbolColor = RenderUtil.withAlpha(color, RenderUtil.getAlpha(color) * (0.70F + 0.30F * Math.min(1.0F, eased)));

        ctx.method_51448().method_22903();
        // Translating to the glyph centre before rotating and scaling, then drawing at minus half
        // width and -4, makes the glyph pivot around its own centre.
        ctx.method_51448().method_46416(symbolX + symbolW * 0.5F, y + 4.5F, 0.0F);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-50.0F * (1.0F - Math.min(1.0F, eased))));
        ctx.method_51448().method_22905(scale, scale, 1.0F);
        ctx.method_25303(textRenderer, symbol, (int) (-symbolW * 0.5F), -4, symbolColor);
        ctx.method_51448().method_22909();

        if (!suffix.isEmpty()) {
            // The suffix sits at the full glyph width from the start, so it does not shift while
            // the glyph grows.
            ctx.method_25303(textRenderer, suffix, symbolX + symbolW, y, color);
        }
    }

    @Unique
    private void enough$drawRemovedChar(class_332 ctx, class_327 textRenderer, String clipped, int x, int y, int color, int first) {
        if (enough$removedChar.isEmpty() || enough$removedStartMs <= 0L) return;

        int removedVisibleIndex = enough$removedIndex - first;
        // An index equal to the slice length is allowed, so deleting the last visible character
        // still animates just past the remaining text.
        if (removedVisibleIndex < 0 || removedVisibleIndex > clipped.length()) return;

        // Over 170 ms the removed glyph shrinks from 1.0 to 0.28 scale, turns to -50 degrees and
        // fades to zero alpha, drawn over the text that now fills its spot.
        float progress = class_3532.method_15363((System.currentTimeMillis() - enough$removedStartMs) / 170.0F, 0.0F, 1.0F);
        float eased = RenderUtil.easeInQuad(progress);
        String prefix = clipped.substring(0, Math.min(removedVisibleIndex, clipped.length()));
        int symbolW = Math.max(1, textRenderer.method_1727(enough$removedChar));
        int symbolX = x + textRenderer.method_1727(prefix);
        float scale = 1.0F - 0.72F * eased;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(symbolX + symbolW * 0.5F, y + 4.5F, 0.0F);
        ctx.method_51448().method_22907(class_7833.field_40718.rotationDegrees(-50.0F * eased));
        ctx.method_51448().method_22905(scale, scale, 1.0F);
        ctx.method_25303(textRenderer, enough$removedChar, (int) (-symbolW * 0.5F), -4, RenderUtil.withAlpha(color, RenderUtil.getAlpha(color) * (1.0F - eased)));
        ctx.method_51448().method_22909();
    }

    @Unique
    private void enough$drawSuggestion(class_332 ctx, class_327 textRenderer, String clipped, int x, int y) {
        if (field_2106 == null || field_2106.isEmpty()) return;
        int textW = textRenderer.method_1727(clipped);
        // Drawn straight after the clipped text, so it follows the visible end rather than the
        // full value.
        ctx.method_25303(textRenderer, field_2106, x + textW, y, -8355712);
    }

    @Unique
    private void enough$drawCursor(class_332 ctx, class_327 textRenderer, class_342 self, String value, String clipped, int x, int y, int color, int first) {
        // Blinks in 300 ms halves, showing only when the millisecond count divided by 300 is odd,
        // and hides when method_25370() is false.
        if (!self.method_25370() || System.currentTimeMillis() / 300L % 2L == 0L) return;
        // field_2102 is clamped to the text, moved into slice coordinates and clamped again, so a
        // cursor left of the scroll sits at the start and one past the clip sits at the end.
        int cursor = Math.max(0, Math.min(field_2102, value.length())) - first;
        cursor = Math.max(0, Math.min(cursor, clipped.length()));
        String beforeCursor = clipped.substring(0, cursor);
        int cursorX = x + textRenderer.method_1727(beforeCursor);
        ctx.method_25294(cursorX, y - 1, cursorX + 1, y + 10, color);
    }

    @Unique
    private void enough$cleanupAnimationTimers() {
        long now = System.currentTimeMillis();
        // The 230 ms and 190 ms limits exceed the 220 ms and 170 ms animation spans, so the final
        // frame is drawn at full progress before reset.
        if (enough$typedStartMs > 0L && now - enough$typedStartMs > 230L) {
            enough$typedIndex = -1;
            enough$typedStartMs = 0L;
        }
        if (enough$removedStartMs > 0L && now - enough$removedStartMs > 190L) {
            enough$removedChar = "";
            enough$removedIndex = -1;
            enough$removedStartMs = 0L;
        }
    }

    @Unique
    private int enough$commonPrefix(String left, String right) {
        // A null side counts as length 0; "abc" against "abxc" returns 2, and "ab" against "abc"
        // returns 2.
        int max = Math.min(left == null ? 0 : left.length(), right == null ? 0 : right.length());
        for (int i = 0; i < max; i++) {
            if (left.charAt(i) != right.charAt(i)) return i;
        }
        return max;
    }

    @Unique
    private int enough$opaque(int color) {
        // Only a colour whose alpha byte is zero is changed, for example 0x00E0E0E0 becomes
        // 0xFFE0E0E0.
        return (color & 0xFF000000) == 0 ? 0xFF000000 | color : color;
    }
}
