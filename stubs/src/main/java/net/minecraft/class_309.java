// Stand-in for Minecraft 1.21.4 class_309 (Keyboard): takes key and character events and hands them to the open screen or the key bindings; F3 toggles the debug HUD, F3+T reloads the resources.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private final class_310 field_1678;
    private boolean debugKeyDown, debugCombo;

    public class_309(class_310 client) {
        this.field_1678 = client;
    }

    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_437 screen = field_1678.field_1755;
        if (action == GLFW.GLFW_RELEASE) class_304.onInput(class_3675.class_307.field_1668, key, false);
        if (screen != null) {
            // Releases never reach the screen here, whereas Minecraft's Keyboard hands them to the
            // screen's keyReleased.
            if (action != GLFW.GLFW_RELEASE) screen.method_25404(key, scancode, modifiers);
            return;
        }
        // F3 shows or hides the debug HUD when it is let go, unless F3+T reloaded the resources while it was held.
        if (key == GLFW.GLFW_KEY_F3) {
            if (action == GLFW.GLFW_RELEASE && !debugCombo) field_1678.field_1705.debugHud().method_53539();
            debugKeyDown = action != GLFW.GLFW_RELEASE;
            debugCombo = false;
        }
        if (action != GLFW.GLFW_PRESS) return;
        if (debugKeyDown && key == GLFW.GLFW_KEY_T) {
            debugCombo = true;
            field_1678.reloadResources();
            return;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE && field_1678.field_1687 != null) {
            field_1678.method_1507(new class_433(true));
            return;
        }
        class_304.onInput(class_3675.class_307.field_1668, key, true);
    }

    public void method_1457(long window, int codepoint, int modifiers) {
        class_437 screen = field_1678.field_1755;
        if (screen == null) return;
        for (char c : Character.toChars(codepoint)) screen.method_25400(c, modifiers);
    }
}
