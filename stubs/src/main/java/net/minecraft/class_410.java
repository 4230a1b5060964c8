// Stand-in for Minecraft 1.21.4 class_410 (ConfirmScreen): a title, a message and yes/no buttons that answer the callback.
package net.minecraft;

public class class_410 extends class_437 {
    private final BooleanConsumer callback;
    private final class_2561 message;
    private final class_2561 yesText;
    private final class_2561 noText;

    public class_410(BooleanConsumer callback, class_2561 title, class_2561 message, class_2561 yesText, class_2561 noText) {
        super(title);
        this.callback = callback;
        this.message = message;
        this.yesText = yesText;
        this.noText = noText;
    }

    @Override
    protected void method_25426() {
        int y = field_22790 / 6 + 96;
        method_37063(class_4185.method_46430(yesText, b -> callback.accept(true)).method_46434(field_22789 / 2 - 155, y, 150, 20).method_46431());
        method_37063(class_4185.method_46430(noText, b -> callback.accept(false)).method_46434(field_22789 / 2 + 5, y, 150, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_27534(field_22793, field_22785, field_22789 / 2, 70, 0xFFFFFF);
        // Draws the message on one line, where the game wraps it to the screen width.
        context.method_27534(field_22793, message, field_22789 / 2, 90, 0xFFFFFF);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            callback.accept(false);
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    // The callback's type (fastutil's BooleanConsumer in the game).
    @FunctionalInterface
    public interface BooleanConsumer {
        void accept(boolean value);
    }
}
