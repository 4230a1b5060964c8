/*
 * Forwards all drawing and input of the graffiti wheel to the GraffitiManager singleton, in the
 * same pattern as the emotion wheel screen. Each frame and mouse move passes the pointer and the
 * screen's field_22789 and field_22790 values to updatePointer. Rendering goes to renderWheel,
 * scrolling goes to scrollPage, and method_25419 cancels the wheel before the base class runs.
 */
package fun.quasaza.ui.screen;

import fun.quasaza.systems.graffiti.GraffitiManager;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

public final class GraffitiWheelScreen extends class_437 {
    public GraffitiWheelScreen() {
        super(class_2561.method_43473());
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Hides the cursor at setup so it is not visible before the first render.
        hideNativeCursor();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Hidden again every frame so that any later change to the cursor mode is overridden.
        hideNativeCursor();
        GraffitiManager manager = GraffitiManager.getInstance();
        // The pointer is refreshed immediately before renderWheel, so the selection drawn reflects
        // this frame's mouse position.
        manager.updatePointer(mouseX, mouseY, field_22789, field_22790);
        manager.renderWheel(context);
    }

    @Override
    public void method_16014(double mouseX, double mouseY) {
        GraffitiManager.getInstance().updatePointer(mouseX, mouseY, field_22789, field_22790);
        super.method_16014(mouseX, mouseY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        // Short-circuit OR: the base handler only runs when scrollPage returns false, i.e. the
        // wheel did not consume the scroll.
        return GraffitiManager.getInstance().scrollPage(verticalAmount)
                || super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // The manager is cancelled before the base method_25419 runs.
        GraffitiManager.getInstance().cancelWheel();
        super.method_25419();
    }

    // The wheel draws its own pointer, so the system cursor is kept hidden.
    private static void hideNativeCursor() {
        class_310 client = class_310.method_1551();
        // Does nothing when method_22683() returns null, since there is no window handle to
        // change.
        if (client.method_22683() != null) {
            GLFW.glfwSetInputMode(client.method_22683().method_4490(), GLFW.GLFW_CURSOR, GLFW.GLFW_CURSOR_HIDDEN);
        }
    }
}
