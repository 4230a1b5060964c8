/*
 * Adjusts world rendering in class_761 through head hooks. At the start of method_22710 it hands
 * the position and projection matrices to AtmoDawnFog, MotionBlur and AttackEffect. It cancels the
 * cloud render method_62204 whenever a SkyBox is active. Two independent cancellable hooks on
 * method_62203 let NoRender or WorldTweaks skip weather, and either cancelling is enough.
 */
package fun.quasaza.mixins.minecraft.client.render;

import fun.quasaza.systems.modules.modules.visual.AtmoDawnFog;
import fun.quasaza.systems.modules.modules.visual.AttackEffect;
import fun.quasaza.systems.modules.modules.visual.MotionBlur;
import fun.quasaza.systems.modules.modules.visual.NoRender;
import fun.quasaza.systems.modules.modules.visual.SkyBox;
import fun.quasaza.systems.modules.modules.visual.WorldTweaks;

import net.minecraft.class_243;
import net.minecraft.class_4063;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_9779;
import net.minecraft.class_9909;
import net.minecraft.class_9922;
import net.minecraft.class_9958;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public class MixinWorldRenderer {

    /**
     * Runs at HEAD, so each module receives the matrices as they are passed into method_22710,
     * before any of that method's body runs.
     */
    @Inject(method = "method_22710", at = @At("HEAD"))
    private void enough$captureStableWorldMatrices(
            class_9922 allocator,
            class_9779 tickCounter,
            boolean renderBlockOutline,
            class_4184 camera,
            class_757 gameRenderer,
            Matrix4f positionMatrix,
            Matrix4f projectionMatrix,
            CallbackInfo ci
    ) {
        AtmoDawnFog.captureWorldMatrices(positionMatrix, projectionMatrix);
        MotionBlur.captureWorldMatrices(positionMatrix, projectionMatrix);
        AttackEffect.captureWorldMatrices(positionMatrix, projectionMatrix);
    }

    @Inject(method = "method_62204", at = @At("HEAD"), cancellable = true)
    private void enough$customWorldClouds(
            class_9909 frameGraphBuilder,
            Matrix4f positionMatrix,
            Matrix4f projectionMatrix,
            class_4063 renderMode,
            class_243 cameraPos,
            float ticks,
            int color,
            float cloudHeight,
            CallbackInfo ci
    ) {
        // Only a non-null SkyBox.active() is checked; clouds are skipped with no further setting.
        if (SkyBox.active() != null) {
            ci.cancel();
        }
    }

    /**
     * Cancels only when the module exists, is enabled and its weather setting is on.
     */
    @Inject(method = "method_62203", at = @At("HEAD"), cancellable = true)
    private void onRenderWeather(class_9909 frameGraphBuilder, class_243 pos, float tickDelta, class_9958 fog, CallbackInfo ci) {
        if (NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled()) {
            if (NoRender.INSTANCE.weather.get()) {
                ci.cancel();
            }
        }
    }

    /**
     * Weather is skipped when an active WorldTweaks overrides the weather with a clear sky.
     */
    @Inject(method = "method_62203", at = @At("HEAD"), cancellable = true)
    private void enough$customWeather(class_9909 frameGraphBuilder, class_243 pos, float tickDelta, class_9958 fog, CallbackInfo ci) {
        WorldTweaks customWorld = WorldTweaks.active();
        // All three conditions must hold; a WorldTweaks that does not override weather never
        // cancels.
        if (customWorld != null && customWorld.overridesWeather() && customWorld.shouldCancelWeatherRender()) {
            ci.cancel();
        }
    }

}
