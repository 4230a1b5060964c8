// Stand-in for Minecraft 1.21.4 class_339 (ClickableWidget): a positioned, sized widget with a message that reacts to left clicks.
package net.minecraft;

public abstract class class_339 implements class_364, class_4068 {
    protected int field_22758;
    protected int field_22759;
    private int field_22760;
    private int field_22761;
    private class_2561 field_22754;
    public boolean field_22763 = true;
    public boolean field_22764 = true;
    protected boolean field_22762;
    private boolean focused;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.field_22754 = message;
    }

    public int method_46426() { return field_22760; }

    public int method_46427() { return field_22761; }

    public void method_46419(int y) { field_22761 = y; }

    public int method_25368() { return field_22758; }

    public int method_25364() { return field_22759; }

    public class_2561 method_25369() { return field_22754; }

    public boolean method_49606() { return field_22762; }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && mouseX >= field_22760 && mouseY >= field_22761
                && mouseX < field_22760 + field_22758 && mouseY < field_22761 + field_22759;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        if (!field_22764) return;
        field_22762 = method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // No click sound plays here; Minecraft's widgets play the button click sound before
        // method_25348.
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {}

    // The message centred in the widget, drawn as text.
    protected void drawMessage(class_332 context, int color) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        context.method_27534(textRenderer, field_22754, field_22760 + field_22758 / 2, field_22761 + (field_22759 - 8) / 2, color);
    }
}
