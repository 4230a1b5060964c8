/*
 * Reads the int field field_1476 from a class_276 without changing it.
 */
package fun.quasaza.mixins.accessors;

import net.minecraft.class_276;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_276.class)
public interface FramebufferAccessor {
    @Accessor("field_1476")
    int getFbo();
}
