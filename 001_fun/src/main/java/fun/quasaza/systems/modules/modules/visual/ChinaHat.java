/*
 * Switches a port-side hat renderer on and off and lets player rendering reach it. The constructor
 * publishes the renderer in VisualPortRegistry, enable and disable set its flag around its own
 * hooks, and renderForPlayer hands the drawing to the port class.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.port.VisualPortRegistry;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import net.minecraft.class_10055;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_591;

@Register(
        name = "ChinaHat",
        id = "china_hat",
        description = "Шляпа мелстроя",
        category = Category.VISUAL
)
public final class ChinaHat extends fun.quasaza.systems.modules.Module {
    private final fun.quasaza.port.ChinaHat renderer = new fun.quasaza.port.ChinaHat();

    public ChinaHat() {
        // Each new instance replaces the renderer the registry held before.
        VisualPortRegistry.chinaHat = renderer;
    }

    @Override
    protected void onEnable() {
        // The flag is set before the renderer's onEnable runs, and onDisable clears it only after
        // the renderer's onDisable.
        renderer.enabled = true;
        renderer.onEnable();
    }

    @Override
    protected void onDisable() {
        renderer.onDisable();
        renderer.enabled = false;
    }

    /**
     * Reads no state of this module and passes every argument unchanged to the port class's static
     * method.
     */
    public static void renderForPlayer(class_10055 state, class_591 model, class_4587 matrices, class_4597 buffers, int light) {
        fun.quasaza.port.ChinaHat.renderForPlayer(state, model, matrices, buffers, light);
    }
}
