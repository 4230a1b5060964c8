/*
 * Filters sounds where class_1140 plays them, cancelling by the path of each sound's identifier.
 * Player attack sounds are dropped while FakePlayer asks for suppression. NoRender's toggles drop
 * beacon, phantom, and rain or thunder sounds by substring.
 */
package fun.quasaza.mixins.minecraft.client.sound;

import fun.quasaza.systems.modules.modules.utils.FakePlayer;
import fun.quasaza.systems.modules.modules.visual.NoRender;

import net.minecraft.class_1113;
import net.minecraft.class_1140;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1140.class)
public class MixinSoundSystem {
    @Inject(method = "method_4854(Lnet/minecraft/class_1113;)V", at = @At("HEAD"), cancellable = true)
    private void onPlaySound(class_1113 sound, CallbackInfo ci) {
        // The early return after cancelling skips the NoRender checks for a sound that is already
        // dropped.
        if (sound != null && FakePlayer.shouldSuppressLocalAttackSound() && isAttackSound(sound.method_4775().method_12832())) {
            ci.cancel();
            return;
        }

        if (sound != null && NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled()) {
            String id = sound.method_4775().method_12832();
            // Matching uses contains, so any path with the word anywhere in it is cancelled. When
            // several toggles match, they all cancel the same callback.
            if (NoRender.INSTANCE.beaconSound.get() && id.contains("beacon")) ci.cancel();
            if (NoRender.INSTANCE.phantomSound.get() && id.contains("phantom")) ci.cancel();
            if (NoRender.INSTANCE.weatherSound.get()) {
                if (id.contains("rain") || id.contains("thunder")) ci.cancel();
            }
        }
    }

    /**
     * Requires the entity.player.attack. prefix plus one of six suffixes. For example,
     * entity.player.attack.sweep matches, but entity.player.attack with no suffix does not.
     */
    private static boolean isAttackSound(String id) {
        return id != null && id.startsWith("entity.player.attack.") && (
            id.endsWith("crit")
            || id.endsWith("knockback")
            || id.endsWith("nodamage")
            || id.endsWith("strong")
            || id.endsWith("sweep")
            || id.endsWith("weak")
        );
    }
}
