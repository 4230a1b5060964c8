/*
 * Draws the HitRange circle around the local player once method_62207 reaches its end, when the
 * module and its showSelf option are both on. The player's position is interpolated for the
 * partial tick and made relative to the camera. The entity render dispatcher supplies the renderer
 * that builds the player's render state. Matrices, the shared buffer's vertex consumers and that
 * state then go to HitRangeCircleRenderer inside its own pushed matrix frame.
 */
package fun.quasaza.mixins.minecraft.client.render;

import fun.quasaza.systems.modules.modules.visual.HitRange;
import fun.quasaza.utils.render.HitRangeCircleRenderer;

import java.util.List;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4599;
import net.minecraft.class_746;
import net.minecraft.class_761;
import net.minecraft.class_897;
import net.minecraft.class_898;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_761.class)
public abstract class WorldRendererMixin {
    /**
     * Shadowed buffer source whose method_23000 result receives the circle's vertices.
     */
    @Shadow @Final private class_4599 field_20951;
    /**
     * Shadowed dispatcher used to look up the renderer for the player so a render state can be
     * built for the circle.
     */
    @Shadow @Final private class_898 field_4109;

    @Inject(method = "method_62207", at = @At("TAIL"))
    private void enough$drawHitRangeSelf(
            class_4587 matrices,
            class_4597.class_4598 immediate,
            class_4184 camera,
            class_9779 tickCounter,
            List<class_1297> entities,
            CallbackInfo ci
    ) {
        HitRange config = HitRange.getInstance();
        if (config == null || !config.isEnabled() || !config.showSelf.get()) return;

        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        if (player == null) return;

        // Each axis is interpolated between the two per-axis values by this partial-tick fraction,
        // so the circle follows the player smoothly between ticks instead of snapping each tick.
        float tickDelta = tickCounter.method_60637(false);
        double px = class_3532.method_16436(tickDelta, player.field_6038, player.method_23317());
        double py = class_3532.method_16436(tickDelta, player.field_5971, player.method_23318());
        double pz = class_3532.method_16436(tickDelta, player.field_5989, player.method_23321());
        // Subtracting the camera position gives a camera-relative offset, which is the space the
        // matrix translation below works in.
        class_243 playerPos = new class_243(px, py, pz).method_1020(camera.method_19326());

        // The render state comes from the player's own renderer so the circle gets the same
        // interpolated data used for the player model.
        class_897<? super class_746, ?> renderer = field_4109.method_3953(player);
        class_10055 state = (class_10055) renderer.method_62425(player, tickDelta);

        // Push and pop bracket the translation so it does not leak into whatever the caller
        // renders next; the pop must stay after drawCircle.
        matrices.method_22903();
        matrices.method_22904(playerPos.field_1352, playerPos.field_1351, playerPos.field_1350);

        class_4597 vertexConsumers = field_20951.method_23000();
        HitRangeCircleRenderer.drawCircle(matrices, vertexConsumers, state);

        matrices.method_22909();
    }
}
