/*
 * Hooks in after entities are rendered and draws each player's equipped pet next to them. The
 * target point is a fixed offset from the player's body, shifted by the model's bounds so its
 * centre (or, for floating pets, its bottom) lands on the offset, then rotated with the player's
 * yaw. Only the local player's pet eases toward that target, using exponential smoothing held in
 * static fields. Other pets are drawn exactly at the target. Drawing itself is delegated to
 * PulseCosmeticBridge.renderPet, together with light, player state flags and elapsed time.
 */
package fun.quasaza.systems.cosmetic.pulse;

import fun.quasaza.systems.cosmetic.CosmeticCatalog;

import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_765;
import net.minecraft.class_7833;

/**
 * Draws equipped Pulse pets beside their players in the world.
 */
public final class PulsePetWorldRenderer {
    /**
     * Offsets in blocks in the player's local frame, rotated with yaw before use.
     */
    private static final float SIDE_OFFSET = -0.75f;
    private static final float BACK_OFFSET = -0.35f;
    private static final float HOVER = 0.10f;
    private static final float BOB_AMPLITUDE = 0.045f;
    private static final float BOB_SPEED = 1.6f;
    /**
     * Squared horizontal movement between the two coordinate sets isMoving compares: 0.0004 equals
     * 0.02 blocks.
     */
    private static final double MOVING_SPEED_SQ = 0.0004;
    /**
     * Fixed at class load; elapsed time since then drives both the bob and the model animation.
     */
    private static final long START_NANOS = System.nanoTime();

    /**
     * Matched against the catalog name after trimming and lowercasing, so "Dragon " matches.
     */
    private static final Set<String> SHOULDER_PETS = Set.of("angel", "bee", "demon", "diamond", "ufo", "dragon");

    private static final float SHOULDER_HEIGHT = 1.35f;
    private static final float SHOULDER_SIDE_OFFSET = -0.62f;
    private static final float SHOULDER_BACK_OFFSET = -0.18f;

    /** Frame-rate independent chase rates for the local player's pet position and yaw. */
    private static final float FOLLOW_SPEED = 6.5f;
    private static final float TURN_SPEED = 5.0f;

    /**
     * Easing state for the local player's pet only. Null means the next frame snaps to the target.
     */
    private static class_243 smoothedPos;
    private static float smoothedYaw;
    private static long lastFrameNanos;

    private PulsePetWorldRenderer() {}

    public static void register() {
        WorldRenderEvents.AFTER_ENTITIES.register(PulsePetWorldRenderer::render);
    }

    private static void render(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        class_746 localPlayer = client.field_1724;
        if (localPlayer == null || client.field_1687 == null || context.matrixStack() == null) return;

        for (class_742 player : client.field_1687.method_18456()) {
            // Only the matching player gets the eased path and updates the shared smoothing
            // fields.
            boolean local = player.method_5667().equals(localPlayer.method_5667());
            renderPet(context, client, player, local);
        }
    }

    private static void renderPet(WorldRenderContext context, class_310 client, class_742 player, boolean local) {
        // Players for whom either check holds get no pet, and the local smoothing state is left
        // unchanged.
        if (player.method_5767() || player.method_7325()) return;

        CosmeticCatalog.Entry pet = CosmeticCatalog.pulseEquipped(player.method_5667(), CosmeticCatalog.Kind.PET);
        if (pet == null || !pet.isPulse()) {
            // Drop the local chase so the next pet starts fresh instead of flying in from
            // the previous pet's last position.
            if (local) smoothedPos = null;
            return;
        }

        PulseModelGeometry.Bounds bounds = PulseModelGeometry.bounds(pet.pulseId(), true);
        String petName = pet.name() == null ? "" : pet.name().trim().toLowerCase(Locale.ROOT);
        boolean shoulderPet = SHOULDER_PETS.contains(petName);
        float tickDelta = context.tickCounter() == null ? 1f : context.tickCounter().method_60637(false);
        class_243 playerBody = player.method_30950(tickDelta);
        class_243 cameraPos = client.field_1773.method_19418().method_19326();

        float time = (float) ((System.nanoTime() - START_NANOS) / 1_000_000_000.0);
        // The added 1 keeps the bob at or above zero while the periodic term stays within [−1,1],
        // so the pet never drops below its base height.
        float bob = BOB_AMPLITUDE * (1f + class_3532.method_15374(time * BOB_SPEED));

        // Subtracting the bounds centre puts the model's centre on the offset. Floating pets
        // subtract minY instead, so their lowest point sits at HOVER plus bob. With centerX 0.1, a
        // floating pet gets localX −0.85.
        float localX = (shoulderPet ? SHOULDER_SIDE_OFFSET : SIDE_OFFSET) - (bounds == null ? 0f : bounds.centerX());
        float localY = shoulderPet ? SHOULDER_HEIGHT + bob - (bounds == null ? 0f : bounds.centerY())
                : HOVER + bob - (bounds == null ? 0f : bounds.minY());
        float localZ = (shoulderPet ? SHOULDER_BACK_OFFSET : BACK_OFFSET) - (bounds == null ? 0f : bounds.centerZ());

        float targetYaw = player.method_61415(tickDelta);
        // At yaw 0 the offset stays as it is. At yaw 90, sin is −1 and cos is 0, so X becomes
        // −localZ and Z becomes localX.
        double mirroredRadians = Math.toRadians(-targetYaw);
        double sin = Math.sin(mirroredRadians);
        double cos = Math.cos(mirroredRadians);
        class_243 target = playerBody.method_1031(
                localX * cos + localZ * sin,
                localY,
                -localX * sin + localZ * cos);

        // Chase the target in world space. Only the local player eases; remote players
        // draw at their interpolated position.
        float frameDelta = local ? frameSeconds() : 0f;
        class_243 position = target;
        float renderYaw = targetYaw;
        if (local) {
            // The pet snaps instead of easing on the first frame or when method_1025 reports more
            // than 64 between the eased point and the target.
            if (smoothedPos == null || smoothedPos.method_1025(target) > 64.0) {
                smoothedPos = target;
                smoothedYaw = targetYaw;
            } else {
                smoothedPos = smoothedPos.method_35590(target, catchUp(FOLLOW_SPEED, frameDelta));
                smoothedYaw = class_3532.method_17821(catchUp(TURN_SPEED, frameDelta), smoothedYaw, targetYaw);
            }
            position = smoothedPos;
            renderYaw = smoothedYaw;
        }

        class_4587 matrices = context.matrixStack();
        // The matrix call before the try is balanced by the one in finally, so the stack stays
        // intact even when the pet render throws.
        matrices.method_22903();
        try {
            matrices.method_22904(position.field_1352 - cameraPos.field_1352, position.field_1351 - cameraPos.field_1351,
                    position.field_1350 - cameraPos.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(-renderYaw));
            class_4597 consumers = context.consumers();
            if (consumers != null) {
                PulseCosmeticBridge.renderPet(pet.pulseId(), matrices, consumers,
                        light(client, playerBody), player.method_6128(),
                        player.method_5681(),
                        player.method_5715(), isMoving(player), time);
            }
        } catch (RuntimeException ignored) {
            // A bad pet model must not take the world renderer down.
        } finally {
            matrices.method_22909();
        }
    }

    /** Fraction of the remaining distance to close this frame for a target convergence
     *  {@code speed}, frame-rate independent. */
    private static float catchUp(float speed, float deltaSeconds) {
        // Computes 1 − e^(−speed·dt). At speed 6.5 and dt 1/60 this is about 0.103 of the gap per
        // frame. A dt of 0 gives 0, meaning no movement.
        return class_3532.method_15363(1f - (float) Math.exp(-speed * deltaSeconds), 0f, 1f);
    }

    /** Capped real frame delta so a hitched frame cannot teleport the pet. */
    private static float frameSeconds() {
        // The first call assumes 1/60 s. Deltas are clamped to 0.25 s, which caps a FOLLOW_SPEED
        // step at about 0.80. The clock only advances while the local pet is drawn, so the first
        // delta after a pause is clamped.
        long now = System.nanoTime();
        long previous = lastFrameNanos;
        lastFrameNanos = now;
        if (previous == 0L) return 1f / 60f;
        return class_3532.method_15363((float) ((now - previous) / 1_000_000_000.0), 0f, 0.25f);
    }

    private static boolean isMoving(class_742 player) {
        // Only X and Z are compared, so vertical movement alone does not count as moving.
        double dx = player.method_23317() - player.field_6014;
        double dz = player.method_23321() - player.field_5969;
        return dx * dx + dz * dz >= MOVING_SPEED_SQ;
    }

    private static int light(class_310 client, class_243 pos) {
        // Returns a fixed packed light value when no world is loaded. Otherwise it samples both
        // light layers at the block containing the body position.
        if (client.field_1687 == null) return 0xF000F0;
        class_2338 blockPos = class_2338.method_49638(pos);
        int block = client.field_1687.method_8314(class_1944.field_9282, blockPos);
        int sky = client.field_1687.method_8314(class_1944.field_9284, blockPos);
        return class_765.method_23687(block, sky);
    }
}
