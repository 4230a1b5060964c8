/*
 * Returns the Map<String, class_284> held in field_53841 of a class_5944, so an entry can be
 * looked up by its key string.
 */
package fun.quasaza.mixins.accessors;

import java.util.Map;

import net.minecraft.class_284;
import net.minecraft.class_5944;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_5944.class)
public interface ShaderProgramAccessor {
    @Accessor("field_53841")
    Map<String, class_284> getUniformsByName();
}
