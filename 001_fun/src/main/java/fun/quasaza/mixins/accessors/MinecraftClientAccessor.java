/*
 * Mixin accessor over class_310 that exposes a setter for field_1752 and replacement setters for
 * field_1726, field_39068 and field_1689.
 */
package fun.quasaza.mixins.accessors;

import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_320;
import net.minecraft.class_7853;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_310.class)
public interface MinecraftClientAccessor {
    @Accessor("field_1752")
    void setItemUseCooldown(int itemUseCooldown);

    @Mutable
    @Accessor("field_1726")
    void enough$setSession(class_320 session);

    @Mutable
    @Accessor("field_39068")
    void enough$setProfileKeys(class_7853 profileKeys);

    @Mutable
    @Accessor("field_1689")
    void enough$setFramebuffer(class_276 framebuffer);

}
