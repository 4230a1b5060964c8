/*
 * Exposes the entry map of a class_1796, keyed by class_2960, and its int tick counter. The
 * accessor returns the field's own map, so a change made through it reaches the manager.
 */
package fun.quasaza.mixins.accessors;

import java.util.Map;

import net.minecraft.class_1796;
import net.minecraft.class_2960;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Entry values are the non-public class_1796$class_1797, so they are typed as Object and read
 * through ItemCooldownEntryAccessor.
 */
@Mixin(class_1796.class)
public interface ItemCooldownManagerAccessor {
    @Accessor("field_8024")
    Map<class_2960, Object> enough$getEntries();

    @Accessor("field_8025")
    int enough$getTick();
}
