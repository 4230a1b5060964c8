/*
 * Lets callers overwrite the String field field_1828 of a class_315 directly, with no setter logic
 * of that class run.
 */
package fun.quasaza.mixins.accessors;

import net.minecraft.class_315;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_315.class)
public interface GameOptionsAccessor {
    @Accessor("field_1828")
    void quasaza$setFullscreenResolution(String fullscreenResolution);
}
