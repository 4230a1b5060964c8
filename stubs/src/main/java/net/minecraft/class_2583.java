// Stand-in for Minecraft 1.21.4 class_2583 (Style): a text colour and click event; unset parts come from the parent style.
package net.minecraft;

public class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);
    private final Integer color;
    private final class_2558 clickEvent;

    private class_2583(Integer color, class_2558 clickEvent) {
        this.color = color;
        this.clickEvent = clickEvent;
    }

    public class_2583 method_36139(int rgb) { return new class_2583(rgb, clickEvent); }

    public class_2558 method_10970() { return clickEvent; }

    class_2583 withParent(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, clickEvent != null ? clickEvent : parent.clickEvent);
    }
}
