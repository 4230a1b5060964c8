// Stand-in for Minecraft 1.21.4 class_757 (GameRenderer): a frame is the world (camera, entities, hands, the fire overlay while burning) when in one, then the HUD and the screen; FOV, projection and night vision's strength are computed, the world's projection set in RenderSystem.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_757 {
    private final class_310 client;
    private final class_4184 camera = new class_4184();
    private final class_759 heldItemRenderer = new class_759();

    public class_757(class_310 client) { this.client = client; }

    public class_4184 method_19418() { return camera; }

    public float method_32796() { return Math.max(client.field_1690.method_42503().method_41753() * 16.0F, 32.0F) * 4.0F; }

    /**
     * This is always the FOV option itself; Minecraft's method also changes it for sprinting and
     * other effects, under water and while dying.
     */
    public float method_3196(class_4184 camera, float tickDelta, boolean changingFov) { return client.field_1690.method_41808().method_41753(); }

    public Matrix4f method_22973(float fovDegrees) {
        class_1041 window = client.method_22683();
        return new Matrix4f().perspective(fovDegrees * ((float) Math.PI / 180.0F), (float) window.method_4489() / window.method_4506(), 0.05F, method_32796());
    }

    // Night vision's strength: full, then flickering over the effect's last 200 ticks.
    public static float method_3174(class_1309 entity, float tickDelta) {
        class_1293 effect = entity.method_6088().get(class_1294.field_5925);
        return effect.method_48559() || effect.method_5584() >= 200 ? 1.0F : 0.7F + class_3532.method_15374((effect.method_5584() - tickDelta) * (float) Math.PI * 0.2F) * 0.3F;
    }

    // Rolls the view while the camera entity is hurt.
    public void method_3198(class_4587 matrices, float tickDelta) {
        if (!(camera.method_19331() instanceof class_1309 living) || living.field_6254 <= 0) return;
        float progress = (living.field_6235 - tickDelta) / living.field_6254;
        if (progress < 0.0F) return;
        float tilt = class_3532.method_15374(progress * progress * progress * progress * (float) Math.PI) * 14.0F;
        matrices.method_22907(new Quaternionf().rotationZ(-tilt * ((float) Math.PI / 180.0F)));
    }

    // The crosshair target (client.field_1765) from the player's eyes along its look: the nearest entity that can be hit
    // within entity reach before the block in the way, else the block hit (or miss) within block reach.
    public void updateCrosshairTarget(float tickDelta) {
        class_746 player = client.field_1724;
        // Block reach is fixed at 4.5 here; Minecraft's takes it from the player's block
        // interaction range attribute.
        double blockRange = 4.5, entityRange = player.method_55755();
        class_239 block = player.method_5745(blockRange, tickDelta, false);
        class_243 eye = player.method_5836(tickDelta), end = eye.method_1019(player.method_5828(tickDelta).method_1021(entityRange));
        double nearest = block.method_17783() == class_239.class_240.field_1333 ? entityRange * entityRange : block.method_17784().method_1025(eye);
        class_3966 entityHit = null;
        for (class_1297 entity : client.field_1687.method_18112()) {
            if (entity == player || entity.method_7325() || !entity.method_5863()) continue;
            class_243 hit = entity.method_5829().method_992(eye, end).orElse(null);
            if (hit == null || hit.method_1025(eye) > nearest) continue;
            nearest = hit.method_1025(eye);
            entityHit = new class_3966(entity, hit);
        }
        client.field_1765 = entityHit != null ? entityHit : block;
    }

    public void method_3192(class_9779 tickCounter, boolean tick) {
        if (client.field_1687 != null) method_3188(tickCounter);
        class_332 context = new class_332(client, client.method_22940().method_23000());
        float delta = tickCounter.method_60637(true);
        if (client.field_1687 != null) client.field_1705.method_1753(context, tickCounter);
        if (client.field_1755 != null) {
            class_1041 window = client.method_22683();
            int mouseX = (int) (client.field_1729.method_1603() * window.method_4486() / Math.max(1, window.method_4489()));
            int mouseY = (int) (client.field_1729.method_1604() * window.method_4502() / Math.max(1, window.method_4506()));
            client.field_1755.method_25394(context, mouseX, mouseY, delta);
        }
    }

    public void method_3188(class_9779 tickCounter) {
        float tickDelta = tickCounter.method_60637(true);
        class_746 player = client.field_1724;
        class_5498 perspective = client.field_1690.method_31044();
        camera.method_19321(client.field_1687, player, !perspective.method_31034(), perspective == class_5498.field_26666, tickDelta);
        class_4587 view = new class_4587();
        method_3198(view, tickDelta);
        Matrix4f projection = method_22973(method_3196(camera, tickDelta, true)).mul(view.method_23760().method_23761());
        RenderSystem.setProjectionMatrix(projection);
        Matrix4f position = new Matrix4f().rotation(camera.method_23767().conjugate(new Quaternionf()));
        // The stand-in world renderer allocates no render targets, so no allocator is handed on.
        client.field_1769.method_22710(null, tickCounter, false, camera, this, position, projection);
        if (perspective.method_31034()) {
            heldItemRenderer.method_22976(tickDelta, new class_4587(), client.method_22940().method_23000(), player, class_761.method_23794(client.field_1687, player.method_24515()));
            if (player.fireTicks > 0) class_4603.method_23070(new class_4587(), client.method_22940().method_23000());
        }
    }
}
