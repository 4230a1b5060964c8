/*
 * Module that turns a three-option size mode into a percentage. percent() maps "1" to 45 and "3"
 * to 55. Anything else, including the default "2", gives 50.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ModeSetting;

@Register(name = "Gui Size", id = "gui_size", description = "Меняет размер меню", category = Category.CLIENT)
public class GuiSize extends Module {
    public final ModeSetting size = add(new ModeSetting(
            "Размер", "size", "Размер меню",
            "2", "1", "2", "3"
    ));

    public float percent() {
        return switch (size.get()) {
            case "1" -> 45f;
            case "3" -> 55f;
            default -> 50f;
        };
    }
}
