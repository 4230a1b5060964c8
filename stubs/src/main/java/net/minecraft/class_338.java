// Stand-in for Minecraft 1.21.4 class_338 (ChatHud): received messages, their wrapped visible lines and the sent-message history; lines are drawn as text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_338 {
    private static final int MAX_MESSAGES = 100;
    private final class_310 field_2062;
    private final List<String> messageHistory = new ArrayList<>();
    private final List<class_303> field_2061 = new ArrayList<>();
    private final List<class_303.class_7590> field_2064 = new ArrayList<>();
    private int field_2066;
    private boolean field_2067;

    public class_338(class_310 client) {
        this.field_2062 = client;
    }

    public void method_1803(String message) {
        // No cap here; Minecraft keeps only the latest 100 sent messages.
        if (messageHistory.isEmpty() || !messageHistory.get(messageHistory.size() - 1).equals(message)) messageHistory.add(message);
    }

    public void method_1812(class_2561 message) { method_44811(message, null, null); }

    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        System.out.println("[CHAT] " + message.getString());
        class_303 line = new class_303(field_2062.field_1705.method_1738(), message, signature, indicator);
        field_2061.add(0, line);
        addVisibleLines(line);
        while (field_2061.size() > MAX_MESSAGES) field_2061.remove(field_2061.size() - 1);
        if (field_2066 > 0) field_2067 = true;
    }

    private void addVisibleLines(class_303 line) {
        List<class_5481> wrapped = field_2062.field_1772.method_1728(line.comp_893(), class_3532.method_15357(method_1811() / method_1814()));
        // Visible lines have no cap here, unlike Minecraft, which trims them to 100.
        for (class_5481 part : wrapped) field_2064.add(0, new class_303.class_7590(line.comp_892(), part, line.comp_894()));
    }

    public void method_1802(int lines) {
        field_2066 = class_3532.method_15340(field_2066 + lines, 0, Math.max(0, field_2064.size() - method_1813()));
        if (field_2066 == 0) field_2067 = false;
    }

    public void method_1820() {
        field_2066 = 0;
        field_2067 = false;
    }

    private void method_44813() {
        field_2064.clear();
        for (int i = field_2061.size() - 1; i >= 0; i--) addVisibleLines(field_2061.get(i));
    }

    /**
     * Always false here; Minecraft hides chat when the chat visibility option says so.
     */
    private boolean method_23677() { return false; }

    // Full opacity for 180 ticks, then fading out until 200.
    private static double method_19348(int age) { return class_3532.method_15350((200 - age) / 20.0, 0.0, 1.0); }

    public boolean method_1819() { return field_2062.field_1755 instanceof class_408; }

    /**
     * Fixed here, where Minecraft derives the width from the chat width option.
     */
    public int method_1811() { return 320; }

    public double method_1814() { return 1.0; }

    public int method_1813() { return (method_1819() ? 180 : 90) / method_44752(); }

    private int method_44752() { return (int) (9.0 * (field_2062.field_1690.method_42546().method_41753() + 1.0)); }

    private int method_45588(double chatLineX, double chatLineY) {
        if (!method_1819() || method_23677()) return -1;
        if (chatLineX < 0.0 || chatLineX > class_3532.method_15357(method_1811() / method_1814())) return -1;
        int shown = Math.min(method_1813(), field_2064.size());
        if (chatLineY < 0.0 || chatLineY >= shown) return -1;
        int index = class_3532.method_15357(chatLineY + field_2066);
        return index < field_2064.size() ? index : -1;
    }

    private int method_44720(class_303.class_7590 line) { return field_2062.field_1772.method_30880(line.comp_896()) + 4; }

    private void method_44719(class_332 context, int x, int y, class_7591.class_7592 icon) {}

    public void method_1805(class_332 context, int currentTick, int mouseX, int mouseY, boolean focused) {
        if (method_23677()) return;
        int bottom = context.method_51443() - 40;
        int lineHeight = method_44752();
        for (int i = 0; i + field_2066 < field_2064.size() && i < method_1813(); i++) {
            class_303.class_7590 line = field_2064.get(i + field_2066);
            // Lines younger than 200 ticks are drawn fully opaque here; Minecraft fades them out
            // with method_19348 and the chat opacity option.
            if (!focused && currentTick - line.comp_895() >= 200) continue;
            context.method_35720(field_2062.field_1772, line.comp_896(), 0, bottom - i * lineHeight - 8, 0xFFFFFF);
        }
    }
}
