/*
 * Calls method_65059 on a given class_1665 instance and returns its boolean result.
 */
package fun.quasaza.mixins.accessors;

import net.minecraft.class_1665;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(class_1665.class)
public interface PersistentProjectileEntityAccessor {
    @Invoker("method_65059")
    boolean enough$isInGround();
}
