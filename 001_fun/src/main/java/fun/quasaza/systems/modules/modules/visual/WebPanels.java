/*
 * A client module whose input and state queries all report "not handled", so callers can consult
 * it without diverting input or rendering. The constructor stores itself in a static field that
 * getInstance hands out.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.google.gson.JsonObject;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;

/**
 * Web panels stub — mcef removed. All methods are no-ops.
 */
@Register(
        name = "WebPanels",
        id = "web_panels",
        description = "Web panels (mcef removed)",
        category = Category.CLIENT
)
public class WebPanels extends fun.quasaza.systems.modules.Module {

    /**
     * Null until a WebPanels is constructed; each later construction replaces it, so getInstance
     * returns the most recent one.
     */
    private static WebPanels INSTANCE;

    public WebPanels() { INSTANCE = this; }

    public static WebPanels getInstance() { return INSTANCE; }
    public static void renderInWorld(WorldRenderContext context) {}
    /**
     * Returning false lets callers fall through to their normal handling of the same input.
     */
    public boolean isHovering() { return false; }
    public boolean handleRotationKey(int keyCode) { return false; }

    public boolean isBrowserFocused() { return false; }
    public boolean forwardKeySafe(int keyCode, int scanCode, int action, int modifiers) { return false; }

    public boolean rotateWithMouse(double deltaX, double deltaY) { return false; }
    public boolean isAddressEditing() { return false; }
    public boolean handleBrowserMouseButton(int button, int action) { return false; }
    public boolean scroll(double amount, boolean horizontal) { return false; }
    public void forwardChar(int codePoint, int modifiers) {}

    /**
     * Adds nothing to the given object, whatever the full flag.
     */
    public void appendSync(JsonObject json, boolean full) {}
    public void applySync(JsonObject json) {}
}
