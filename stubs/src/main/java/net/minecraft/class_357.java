// Stand-in for Minecraft 1.21.4 class_357 (SliderWidget): a widget holding a value between 0 and 1.
package net.minecraft;

public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 text, double value) {
        super(x, y, width, height, text);
        this.field_22753 = value;
    }

    /**
     * Draws only the text, not the game's slider track and handle.
     */
    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        drawMessage(context, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
