/*
 * Hooks class_638 in two places. WorldTweaks can replace the sky color result with its own color
 * packed as an RGB int. A positional sound call is cancelled for six attack sounds while
 * FakePlayer suppresses them or HitSound replaces crits. Both hooks read module state on each call
 * and store nothing.
 */
package fun.quasaza.mixins.minecraft.client.world;

import fun.quasaza.systems.modules.modules.utils.FakePlayer;
import fun.quasaza.systems.modules.modules.utils.HitSound;
import fun.quasaza.systems.modules.modules.visual.WorldTweaks;

import net.minecraft.class_243;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_638;

import org.joml.Vector4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_638.class)
public class MixinClientWorld {

    // customizes the sky color by hooking into getSkyColor
    @Inject(method = "method_23777", at = @At("RETURN"), cancellable = true)
    private void enough$customSkyColor(class_243 cameraPos, float tickDelta, CallbackInfoReturnable<Integer> cir) {
        WorldTweaks customWorld = WorldTweaks.active();

        if (customWorld != null && customWorld.overridesSkyColor()) {
            Vector4f color = customWorld.skyColorVector();
            // Each channel is scaled from 0..1 to 0..255 and clamped: 0.5 becomes 128 (Math.round
            // of 127.5), and 1.2 becomes 255.
            int r = Math.max(0, Math.min(255, Math.round(color.x * 255)));
            int g = Math.max(0, Math.min(255, Math.round(color.y * 255)));
            int b = Math.max(0, Math.min(255, Math.round(color.z * 255)));

            // Packed as 0xRRGGBB with no alpha, so r=255, g=128, b=0 gives 0xFF8000; the vector's
            // w component is not used.
            cir.setReturnValue((r << 16) | (g << 8) | b);
        }
    }

    @Inject(method = "method_43207(DDDLnet/minecraft/class_3414;Lnet/minecraft/class_3419;FFZJ)V", at = @At("HEAD"), cancellable = true)
    private void onPlaySound(
        double x,
        double y,
        double z,
        class_3414 sound,
        class_3419 category,
        float volume,
        float pitch,
        boolean useDistance,
        long seed,
        CallbackInfo ci
    ) {
        // Returning right after the cancel means HitSound is not consulted for a sound FakePlayer
        // already dropped.
        if (FakePlayer.shouldSuppressLocalAttackSound() && isAttackSound(sound)) {
            ci.cancel();
            return;
        }

        // When HitSound replaces crits, every sound in isAttackSound's set is cancelled, not just
        // one.
        if (HitSound.INSTANCE != null
            && HitSound.INSTANCE.isEnabled()
            && HitSound.INSTANCE.shouldReplaceCrit()
            && isAttackSound(sound)) {
            ci.cancel();
        }
    }

    /**
     * Compares by reference against six class_3417 constants, unlike the sound-system filter,
     * which matches identifier strings.
     */
    private static boolean isAttackSound(class_3414 sound) {
        return sound == class_3417.field_15016
            || sound == class_3417.field_14999
            || sound == class_3417.field_14914
            || sound == class_3417.field_14840
            || sound == class_3417.field_14706
            || sound == class_3417.field_14625;
    }
}
