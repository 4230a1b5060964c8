/*
 * gradient walks the string by code point and appends one styled literal per code point to an
 * empty root text. A surrogate pair, such as an emoji, therefore stays whole and takes a single
 * colour.
 */
package fun.quasaza.utils.font;

import fun.quasaza.utils.render.RenderUtil;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/** Chat text whose colour runs from one RGB to another across the characters. */
public final class TextGradientUtil {
    private TextGradientUtil() {
    }

    /**
     * One literal per code point, coloured by lerping each channel from startRgb to endRgb. With
     * 8 code points the first gets startRgb and the last endRgb.
     */
    public static class_5250 gradient(String text, int startRgb, int endRgb) {
        class_5250 result = class_2561.method_43470("");
        // The total is counted in code points, matching how index advances, so the last code point
        // gets t = 1 exactly.
        int count = text.codePointCount(0, text.length());
        int index = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            // With three code points, t is 0, 0.5 and 1. A single code point gets startRgb, and an
            // empty string returns the empty root.
            float t = count <= 1 ? 0.0f : index / (float) (count - 1);
            // The mask keeps only the RGB bits for the style colour, so any alpha in the arguments
            // has no effect.
            int rgb = RenderUtil.lerpColor(startRgb, endRgb, t) & 0xFFFFFF;
            result.method_10852(class_2561.method_43470(new String(Character.toChars(codePoint)))
                    .method_10862(class_2583.field_24360.method_36139(rgb)));
            index++;
        }
        return result;
    }
}
