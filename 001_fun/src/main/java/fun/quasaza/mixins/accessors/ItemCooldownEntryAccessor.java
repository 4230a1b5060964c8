/*
 * Reads a cooldown entry's end tick; comparing it with the tick from ItemCooldownManagerAccessor
 * tells how long the entry still has.
 */
package fun.quasaza.mixins.accessors;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The cooldown entry record is not public, so it is named by string; comp_3084 is its end tick.
 */
@Mixin(targets = "net.minecraft.class_1796$class_1797")
public interface ItemCooldownEntryAccessor {
    @Accessor("comp_3084")
    int enough$getEndTick();
}
