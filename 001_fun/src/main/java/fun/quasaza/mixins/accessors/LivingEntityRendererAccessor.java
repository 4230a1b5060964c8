/*
 * Returns the list held in field_4738 of a class_922; since it is the field itself, adding or
 * removing entries changes that renderer's list.
 */
package fun.quasaza.mixins.accessors;

import java.util.List;

import net.minecraft.class_3887;
import net.minecraft.class_922;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_922.class)
public interface LivingEntityRendererAccessor {
    @Accessor("field_4738")
    List<class_3887<?, ?>> quasaza$getFeatures();
}
