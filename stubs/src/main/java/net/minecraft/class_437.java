// Stand-in for Minecraft 1.21.4 class_437 (Screen): a titled screen with its size, child elements and drawables, passing input to them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public abstract class class_437 implements class_364, class_4068 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focusedElement;
    private boolean dragging;
    private boolean focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        focusedElement = null;
        method_25426();
    }

    public void method_25410(class_310 client, int width, int height) {
        method_25423(client, width, height);
    }

    protected void method_25426() {}

    public void method_25393() {}

    public void method_25432() {}

    public boolean method_25421() { return true; }

    public boolean method_25422() { return true; }

    public void method_25419() { field_22787.method_1507(null); }

    public List<? extends class_364> method_25396() { return children; }

    protected <T extends class_364 & class_4068> T method_37063(T widget) {
        drawables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    public void method_25395(class_364 element) {
        if (focusedElement != null && focusedElement != element) focusedElement.method_25365(false);
        if (element != null) element.method_25365(true);
        focusedElement = element;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_4068 drawable : drawables) drawable.method_25394(context, mouseX, mouseY, delta);
    }

    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // With no world loaded this draws nothing, where the game draws the menu panorama.
        if (field_22787.field_1687 != null) method_52752(context);
    }

    public void method_52752(class_332 context) {}

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_364 child : children) {
            if (child.method_25402(mouseX, mouseY, button)) {
                method_25395(child);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (button == 0) dragging = false;
        return focusedElement != null && focusedElement.method_25406(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return focusedElement != null && dragging && button == 0 && focusedElement.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : children) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) return true;
        }
        return false;
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focusedElement != null && focusedElement.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25400(char chr, int modifiers) {
        return focusedElement != null && focusedElement.method_25400(chr, modifiers);
    }

    @Override
    public void method_25365(boolean focused) { this.focused = focused; }

    @Override
    public boolean method_25370() { return focused; }

    /**
     * Checks only Ctrl; on macOS the game checks the Command keys instead.
     */
    public static boolean method_25441() { return isDown(GLFW.GLFW_KEY_LEFT_CONTROL) || isDown(GLFW.GLFW_KEY_RIGHT_CONTROL); }

    public static boolean method_25442() { return isDown(GLFW.GLFW_KEY_LEFT_SHIFT) || isDown(GLFW.GLFW_KEY_RIGHT_SHIFT); }

    private static boolean isDown(int key) {
        return GLFW.glfwGetKey(class_310.method_1551().method_22683().method_4490(), key) == GLFW.GLFW_PRESS;
    }
}
