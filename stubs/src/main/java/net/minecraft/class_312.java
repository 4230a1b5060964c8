// Stand-in for Minecraft 1.21.4 class_312 (Mouse): cursor position, buttons and scrolling, handed to the open screen, the key bindings or the player's view.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private final class_310 client;
    private double field_1795;
    private double field_1794;
    private double cursorDeltaX;
    private double cursorDeltaY;
    private boolean cursorLocked;
    private boolean hasResolutionChanged = true;
    private int heldButton = -1;

    public class_312(class_310 client) {
        this.client = client;
        center(GLFW.GLFW_CURSOR_NORMAL);
    }

    public double method_1603() { return field_1795; }

    public double method_1604() { return field_1794; }

    private double scaledX() { return field_1795 * client.method_22683().method_4486() / Math.max(1, client.method_22683().method_4489()); }

    private double scaledY() { return field_1794 * client.method_22683().method_4502() / Math.max(1, client.method_22683().method_4506()); }

    public void method_1612() {
        if (cursorLocked) return;
        cursorLocked = true;
        center(GLFW.GLFW_CURSOR_DISABLED);
    }

    public void method_1610() {
        if (!cursorLocked) return;
        cursorLocked = false;
        center(GLFW.GLFW_CURSOR_NORMAL);
    }

    // The cursor goes to the window's centre in MODE; the movement gathered so far and the next event's jump are dropped.
    private void center(int mode) {
        class_1041 window = client.method_22683();
        field_1795 = window.method_4489() / 2;
        field_1794 = window.method_4506() / 2;
        GLFW.glfwSetCursorPos(window.method_4490(), field_1795, field_1794);
        GLFW.glfwSetInputMode(window.method_4490(), GLFW.GLFW_CURSOR, mode);
        cursorDeltaX = 0.0;
        cursorDeltaY = 0.0;
        hasResolutionChanged = true;
    }

    public void method_1600(long window, double x, double y) {
        double oldX = scaledX(), oldY = scaledY();
        if (hasResolutionChanged) hasResolutionChanged = false;
        else if (cursorLocked) {
            cursorDeltaX += x - field_1795;
            cursorDeltaY += y - field_1794;
        }
        field_1795 = x;
        field_1794 = y;
        class_437 screen = client.field_1755;
        if (screen == null) return;
        screen.method_16014(scaledX(), scaledY());
        if (heldButton >= 0) screen.method_25403(scaledX(), scaledY(), heldButton, scaledX() - oldX, scaledY() - oldY);
    }

    // Turns the player by the cursor movement gathered since the last call, scaled by the sensitivity option.
    public void method_1606(double timeDelta) {
        // The factor is linear in the sensitivity here, whereas Minecraft cubes this same value
        // and multiplies by 8. At the default 0.5, the factor is 0.5 here but 0.5³ × 8 = 1.0 in
        // Minecraft.
        double factor = client.field_1690.method_42495().method_41753() * 0.6 + 0.2;
        double dx = cursorDeltaX * factor, dy = cursorDeltaY * factor;
        cursorDeltaX = 0.0;
        cursorDeltaY = 0.0;
        if (cursorLocked && client.field_1724 != null && client.field_1755 == null) client.field_1724.method_5872(dx, dy);
    }

    public void method_1601(long window, int button, int action, int mods) {
        boolean press = action == GLFW.GLFW_PRESS;
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (press) {
                heldButton = button;
                screen.method_25402(scaledX(), scaledY(), button);
            } else {
                heldButton = -1;
                screen.method_25406(scaledX(), scaledY(), button);
            }
            return;
        }
        if (press && !cursorLocked) method_1612();
        class_304.onInput(class_3675.class_307.field_1672, button, press);
    }

    public void method_1598(long window, double horizontal, double vertical) {
        class_437 screen = client.field_1755;
        // With no screen open the scroll is dropped, whereas Minecraft moves the selected hotbar
        // slot with it.
        if (screen != null) screen.method_25401(scaledX(), scaledY(), horizontal, vertical);
    }
}
