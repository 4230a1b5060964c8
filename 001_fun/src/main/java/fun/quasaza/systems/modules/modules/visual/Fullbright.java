/*
 * Re-adds a class_1294.field_5925 effect to the local player on every in-game tick with a large
 * fixed duration and three false flags, and removes it when the module is disabled.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import net.minecraft.class_1293;
import net.minecraft.class_1294;

@Register(name = "Fullbright", id = "fullbright", description = "Ночное зрение", category = Category.VISUAL)
public class Fullbright extends Module {
    @Override
    public void onTick() {
        if (!isInGame()) {
            return;
        }
        mc.field_1724.method_6092(new class_1293(class_1294.field_5925, 67676767, 0, false, false, false));
    }

    @Override
    public void onDisable() {
        if (!isInGame()) {
            return;
        }
        mc.field_1724.method_6016(class_1294.field_5925);
    }
}
