/*
 * Draws each visible player's pet cosmetic into the world once entities have been rendered.
 * register adds a callback that goes over all players in the world, and renderPet picks the pet
 * entry for one player. It places the matrices at the player's interpolated position relative to
 * the camera, turns them by the smoothed body yaw and lifts them by the model offset. It then
 * hands off to PulseGeoRenderer.renderPet with movement flags, block light and a running clock.
 */
package dev.pulse.cosmetics;

import dev.pulse.cosmetics.pulserender.PulseGeoRenderer;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_742;
import net.minecraft.class_761;
import net.minecraft.class_7833;

/** Renders each player's pet at the player's interpolated world position. */
public final class PetWorldRenderer {
    /**
     * Clock origin taken once at class load; render time is seconds since then.
     */
    private static final long START_NANOS = System.nanoTime();

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(ctx -> {
            class_310 mc = class_310.method_1551();
            // Nothing is drawn while either client field is null.
            if (mc.field_1724 == null || mc.field_1687 == null)
                return;
            for (class_742 player : mc.field_1687.method_18456())
                renderPet(ctx, mc, player);
        });
    }

    private static void renderPet(WorldRenderContext ctx, class_310 mc, class_742 player) {
        if (player.method_5767())
            return;
        // The local player uses its own selection; other players use the online entry only when
        // showing others' pets is enabled, and otherwise get null.
        CosmeticEntry entry = player == mc.field_1724 ? CosmeticSelection.getEntry(CosmeticCategory.PET)
                : CosmeticDisplaySettings.showOther(CosmeticCategory.PET)
                        ? PulseOnlineCosmetics.getInstance().entryFor(player.method_5667(),
                                CosmeticCategory.PET)
                        : null;
        if (entry == null || entry.kind() != CosmeticKind.GEOMETRY)
            return;

        ParsedCosmeticModel model = CosmeticModelLoader.get(entry);
        if (model == null)
            return;

        float tickDelta = ctx.tickCounter().method_60637(false);
        class_243 pos = player.method_30950(tickDelta);
        class_243 cam = mc.field_1773.method_19418().method_19326();
        class_4587 matrices = ctx.matrixStack();

        matrices.method_22903();
        // Subtracting the camera position makes the translation camera-relative: a player at x
        // 100.5 with the camera at x 98 is placed 2.5 units along x.
        matrices.method_22904(pos.field_1352 - cam.field_1352, pos.field_1351 - cam.field_1351,
                pos.field_1350 - cam.field_1350);
        // Face along the smoothed body yaw and lift to the player's height, adjusted by the model offset.
        float bodyYaw = player.method_61415(tickDelta);
        matrices.method_22907(class_7833.field_40716.rotationDegrees(-bodyYaw));
        matrices.method_46416(model.globalOffset.x(), player.method_17682() - model.globalOffset.y(),
                model.globalOffset.z());
        // Entry 132 gets an extra shift of -2 on the second axis after the model offset.
        if (entry.id() == 132)
            matrices.method_22904(0.0, -2.0, 0.0);
        // 2.5e9 ns elapsed since START_NANOS gives 2.5 s.
        float time = (float) ((System.nanoTime() - START_NANOS) / 1.0E9);
        boolean moving = PetMovementTracker.isMoving(player);
        // Light is sampled at the block that contains the player's position.
        int light = class_761.method_23794(mc.field_1687, class_2338.method_49638(pos));
        PulseGeoRenderer.renderPet(entry, matrices, ctx.consumers(), light, player.method_6128(), player.method_5681(),
                player.method_5715(), moving, time);
        matrices.method_22909();
    }

    private PetWorldRenderer() {
    }
}
