// Stand-in for Minecraft 1.21.4 class_342 (TextFieldWidget): an editable line of text with a cursor, a length limit and a grey suggestion after it.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String field_2092 = "";
    private int field_2103;
    private int field_2102;
    private int field_2100 = 0xE0E0E0;
    private int field_2098 = 0x707070;
    private boolean field_2094 = true;
    private String field_2106;
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public String method_1882() { return field_2092; }

    /**
     * No text predicate or change listener here; Minecraft applies the predicate before setting
     * the text and calls the listener afterwards.
     */
    public void method_1852(String text) {
        field_2092 = text.length() > maxLength ? text.substring(0, maxLength) : text;
        field_2102 = field_2092.length();
        scrollToCursor();
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (field_2092.length() > maxLength) method_1852(field_2092);
    }

    public void method_1887(String suggestion) { field_2106 = suggestion; }

    public boolean method_1885() { return field_22764; }

    /**
     * Always width minus 8 here; Minecraft uses the full width when the field draws no background.
     */
    public int method_1859() { return method_25368() - 8; }

    // Inserts text at the cursor, cut to the length limit.
    public void method_1867(String text) {
        // There is no selection here, so nothing is replaced; Minecraft's version replaces the
        // selected text and drops characters that are not allowed.
        if (!field_2094) return;
        String inserted = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - field_2092.length())));
        field_2092 = field_2092.substring(0, field_2102) + inserted + field_2092.substring(field_2102);
        field_2102 += inserted.length();
        scrollToCursor();
    }

    // Keeps the cursor inside the shown part: field_2103 is the first character shown.
    private void scrollToCursor() {
        field_2103 = Math.min(field_2103, field_2102);
        while (field_2103 < field_2102 && textRenderer.method_1727(field_2092.substring(field_2103, field_2102)) > method_1859()) field_2103++;
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (!method_25370() || !field_2094 || chr < ' ' || chr == 127) return false;
        method_1867(Character.toString(chr));
        return true;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!method_25370()) return false;
        // Shift selection, Ctrl word jumps and Ctrl+A, C, V and X are not handled here, unlike in
        // Minecraft.
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (field_2094 && field_2102 > 0) {
                    field_2092 = field_2092.substring(0, field_2102 - 1) + field_2092.substring(field_2102);
                    field_2102--;
                }
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (field_2094 && field_2102 < field_2092.length()) field_2092 = field_2092.substring(0, field_2102) + field_2092.substring(field_2102 + 1);
            }
            case GLFW.GLFW_KEY_LEFT -> field_2102 = Math.max(0, field_2102 - 1);
            case GLFW.GLFW_KEY_RIGHT -> field_2102 = Math.min(field_2092.length(), field_2102 + 1);
            case GLFW.GLFW_KEY_HOME -> field_2102 = 0;
            case GLFW.GLFW_KEY_END -> field_2102 = field_2092.length();
            default -> { return false; }
        }
        scrollToCursor();
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        // No background, border or cursor is drawn here, unlike Minecraft.
        if (!method_1885()) return;
        int first = Math.min(field_2103, field_2092.length());
        String shown = textRenderer.method_27523(field_2092.substring(first), method_1859());
        int x = method_46426() + 4;
        int y = method_46427() + (method_25364() - 8) / 2;
        context.method_25303(textRenderer, shown, x, y, field_2094 ? field_2100 : field_2098);
        if (field_2106 != null && !field_2106.isEmpty() && first + shown.length() == field_2092.length()) {
            context.method_25303(textRenderer, field_2106, x + textRenderer.method_1727(shown), y, 0x808080);
        }
    }
}
