// Stand-in for Minecraft 1.21.4 class_4264 (PressableWidget): a widget pressed by a click, Enter or Space.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void method_25306();

    @Override
    public void method_25348(double mouseX, double mouseY) { method_25306(); }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (!field_22763 || !field_22764) return false;
        if (keyCode != GLFW.GLFW_KEY_ENTER && keyCode != GLFW.GLFW_KEY_SPACE && keyCode != GLFW.GLFW_KEY_KP_ENTER) return false;
        // Plays no click sound, unlike the game.
        method_25306();
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        drawMessage(context, field_22763 ? 0xFFFFFF : 0xA0A0A0);
    }
}
