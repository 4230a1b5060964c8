// Stand-in for Minecraft 1.21.4 class_327 (TextRenderer): measures text at 6 px per character and, instead of drawing, keeps each drawn string in a list.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    public static final int CHAR_WIDTH = 6;
    private final List<String> drawnText = new ArrayList<>();

    // The strings drawn since the list was last cleared (the client clears it at the start of each frame).
    public List<String> drawnText() { return drawnText; }

    /**
     * Formatting codes count as characters here, whereas in Minecraft a § code takes no width.
     */
    public int method_1727(String text) { return text.codePointCount(0, text.length()) * CHAR_WIDTH; }

    public int method_27525(class_5348 text) { return method_1727(text.getString()); }

    public int method_30880(class_5481 text) { return method_1727(plain(text)); }

    public String method_27523(String text, int maxWidth) {
        int end = 0;
        while (end < text.length() && method_1727(text.substring(0, end + Character.charCount(text.codePointAt(end)))) <= maxWidth) {
            end += Character.charCount(text.codePointAt(end));
        }
        return text.substring(0, end);
    }

    // Word wrap: breaks at the last space that fits, or inside a word longer than the width.
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            do {
                String fit = method_27523(rest, width);
                if (fit.isEmpty() && !rest.isEmpty()) fit = rest.substring(0, Character.charCount(rest.codePointAt(0)));
                int space = fit.length() < rest.length() ? fit.lastIndexOf(' ') : -1;
                String line = space > 0 ? fit.substring(0, space) : fit;
                // Each wrapped line is plain text here, whereas Minecraft's wrapping keeps the
                // original styles.
                lines.add(class_2561.method_43470(line).method_30937());
                rest = rest.substring(space > 0 ? space + 1 : line.length());
            } while (!rest.isEmpty());
        }
        return lines;
    }

    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return draw(text, x);
    }

    public int method_27522(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return draw(text.getString(), x);
    }

    public int method_30882(class_2561 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light, boolean swapZIndex) {
        return draw(text.getString(), x);
    }

    public int method_22942(class_5481 text, float x, float y, int color, boolean shadow, Matrix4f matrix, class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return draw(plain(text), x);
    }

    private int draw(String text, float x) {
        drawnText.add(text);
        // The shadow flag is ignored here, whereas Minecraft's TextRenderer returns one more when
        // a shadow is drawn.
        return (int) x + method_1727(text);
    }

    static String plain(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> { out.appendCodePoint(codePoint); return true; });
        return out.toString();
    }

    public enum class_6415 { field_33993 }
}
