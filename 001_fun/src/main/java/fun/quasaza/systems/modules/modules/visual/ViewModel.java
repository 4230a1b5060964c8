/*
 * Holds seven slider values for the held item and applies them to a matrix stack for one arm at a
 * time. The constructor publishes the instance in a static field so that rendering code can reach
 * the current values without a module lookup.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_1306;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Register(name = "ViewModel", id = "view_model", description = "Положение и размер предметов в руках", category = Category.VISUAL)
public class ViewModel extends Module {
    /**
     * Set by the constructor and null until the module has been built; building a second instance
     * replaces the first here.
     */
    public static ViewModel INSTANCE;

    public final SliderSetting x = add(new SliderSetting("Смещение X", "x", "", 0.0, -1.0, 1.0, 0.01));
    public final SliderSetting y = add(new SliderSetting("Смещение Y", "y", "", 0.0, -1.0, 1.0, 0.01));
    public final SliderSetting z = add(new SliderSetting("Смещение Z", "z", "", 0.0, -1.0, 1.0, 0.01));
    public final SliderSetting rotationX = add(new SliderSetting("Поворот X", "rotation_x", "", 0.0, -180.0, 180.0, 1.0));
    public final SliderSetting rotationY = add(new SliderSetting("Поворот Y", "rotation_y", "", 0.0, -180.0, 180.0, 1.0));
    public final SliderSetting rotationZ = add(new SliderSetting("Поворот Z", "rotation_z", "", 0.0, -180.0, 180.0, 1.0));
    /**
     * The default of 1 leaves the item's size unchanged, and the slider keeps the factor between
     * 0.3 and 2.0.
     */
    public final SliderSetting scale = add(new SliderSetting("Размер", "scale", "", 1.0, 0.3, 2.0, 0.01));

    public ViewModel() {
        INSTANCE = this;
    }

    /**
     * The left arm gets the mirror image: X offset and the Y/Z rotations change sign.
     */
    public void applyTransform(class_4587 matrices, class_1306 arm) {
        // side is 1 for class_1306.field_6183 and -1 for the other arm. For example, an X offset
        // of 0.2 moves one arm's item by 0.2 and the other arm's item by -0.2.
        int side = arm == class_1306.field_6183 ? 1 : -1;
        float s = scale.get().floatValue();
        // Each call multiplies onto the current matrix, so vertices are scaled first, then rotated
        // about Z, Y and X, and moved last. The offset is therefore neither rotated nor scaled.
        matrices.method_46416(side * x.get().floatValue(), y.get().floatValue(), z.get().floatValue());
        matrices.method_22907(class_7833.field_40714.rotationDegrees(rotationX.get().floatValue()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(side * rotationY.get().floatValue()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(side * rotationZ.get().floatValue()));
        matrices.method_22905(s, s, s);
    }
}
