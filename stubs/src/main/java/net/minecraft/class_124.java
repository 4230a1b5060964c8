// Stand-in for Minecraft 1.21.4 class_124 (Formatting): the chat colours used here with their RGB values.
package net.minecraft;

public enum class_124 {
    field_1080(0xAAAAAA), field_1061(0xFF5555);

    private final int colorValue;

    class_124(int colorValue) { this.colorValue = colorValue; }

    public int colorValue() { return colorValue; }
}
