/*
 * Shrinks, lifts and lays flat a dropped item's model by applying two slider values to the given
 * matrix stack. The static INSTANCE, set by the constructor, lets render code reach the registered
 * module.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Register(
        name = "Item Physics",
        id = "item_physics",
        description = "Делает dropped items более живыми и физичными",
        category = Category.VISUAL
)
public class ItemPhysics extends Module {
    public static ItemPhysics INSTANCE;

    public final SliderSetting scale = add(new SliderSetting(
            "Размер", "scale", "Размер dropped item", 0.84, 0.45, 1.5, 0.01
    ));
    public final SliderSetting yOffset = add(new SliderSetting(
            "Высота", "y_offset", "Смещение предмета по высоте", 0.10, 0.0, 0.5, 0.01
    ));

    public ItemPhysics() {
        INSTANCE = this;
    }

    /**
     * Each call post-multiplies the current matrix, so the scale acts on the item first and the
     * lift is applied in unscaled units. With the defaults, the model shrinks to 0.84 and is then
     * raised 0.10.
     */
    public void applyTransform(class_4587 matrices) {
        float s = scale.get().floatValue();
        matrices.method_46416(0.0f, yOffset.get().floatValue(), 0.0f);
        // Lay the item flat on the ground
        matrices.method_22907(class_7833.field_40714.rotationDegrees(90.0f));
        matrices.method_22905(s, s, s);
    }
}
