/*
 * Exposes the slot that a creative-inventory slot wraps, so callers can reach the underlying
 * class_1735 behind it.
 */
package fun.quasaza.mixins.accessors;

import net.minecraft.class_1735;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The creative slot class is not public, so it is named by string.
 */
@Mixin(targets = "net.minecraft.class_481$class_484")
public interface CreativeSlotAccessor {
    @Accessor("field_2898")
    class_1735 getRealSlot();
}
