/*
 * Reads two int fields, field_2776 and field_2800, and the class_1735 field field_2787 from a
 * class_465 screen object.
 */
package fun.quasaza.mixins.accessors;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_465.class)
public interface HandledScreenAccessor {
    @Accessor("field_2776")
    int enough$getX();

    @Accessor("field_2800")
    int enough$getY();

    @Accessor("field_2787")
    class_1735 getFocusedSlot();
}
