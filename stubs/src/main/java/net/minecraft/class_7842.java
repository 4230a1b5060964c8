// Stand-in for Minecraft 1.21.4 class_7842 (TextWidget): a widget that only shows its message, aligned by a horizontal fraction.
package net.minecraft;

public class class_7842 extends class_339 {
    private float field_42121 = 0.5F;

    public class_7842(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 textRenderer = class_310.method_1551().field_1772;
        int x = method_46426() + Math.round(field_42121 * (method_25368() - textRenderer.method_27525(method_25369())));
        // Text wider than the widget is drawn whole here, where Minecraft trims it to fit.
        context.method_27535(textRenderer, method_25369(), x, method_46427() + (method_25364() - 8) / 2, 0xFFFFFF);
    }
}
