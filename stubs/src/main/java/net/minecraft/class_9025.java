// Stand-in for Minecraft 1.21.4 class_9025 (StyledNumberFormat): the number as plain text in a style.
package net.minecraft;

public class class_9025 implements class_9022 {
    public static final class_9025 field_47566 = new class_9025(class_2583.field_24360);
    private final class_2583 style;

    public class_9025(class_2583 style) {
        this.style = style;
    }

    @Override
    public class_5250 format(int number) { return class_2561.method_43470(Integer.toString(number)).method_10862(style); }
}
