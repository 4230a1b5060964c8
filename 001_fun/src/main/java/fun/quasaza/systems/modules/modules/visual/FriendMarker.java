/*
 * Draws a crystal marker above each friend's head through CrystalRenderer, tinted with the color
 * setting and a whitened mix of it. The static renderInWorld uses the instance stored by the
 * constructor. It skips the local player, dead, removed or method_5767 players, those hidden by
 * method_5756, any beyond 96 blocks or outside the frustum, and names FriendRepo does not list.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.utils.render.CrystalRenderer;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_243;

@Register(name = "Friend Marker", id = "friend_marker", description = "Кристалл над друзьями", category = Category.VISUAL)
public class FriendMarker extends Module {
    private static FriendMarker INSTANCE;

    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет маркера друзей", 0xFF68D8FF));

    public FriendMarker() {
        INSTANCE = this;
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled()) return;
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        if (context.matrixStack() == null || context.tickCounter() == null) return;

        float tickDelta = context.tickCounter().method_60637(true);
        // The alpha byte is dropped; colorB is mixed 0.45 toward white.
        int colorA = INSTANCE.color.get() & 0xFFFFFF;
        int colorB = CrystalRenderer.mixColor(colorA, 0xFFFFFF, 0.45F);

        // Without a camera, the player's position is the distance origin.
        class_243 camera = context.camera() == null ? mc.field_1724.method_19538() : context.camera().method_19326();

        for (class_1657 player : mc.field_1687.method_18456()) {
            if (player == null || player == mc.field_1724) continue;
            if (!player.method_5805() || player.method_31481() || player.method_5767()) continue;
            if (player.method_5756(mc.field_1724)) continue;
            // 96 blocks squared is 9216, compared without a square root.
            if (camera.method_1025(player.method_19538()) > 96.0 * 96.0) continue;

            // The grown box lets the frustum test keep markers that sit above the player's own
            // box.
            class_238 renderBox = player.method_5829().method_1009(0.35, 1.2, 0.35);
            if (context.frustum() != null && !context.frustum().method_23093(renderBox)) continue;
            // The name lookup runs only after every cheaper check has passed.
            if (!FriendRepo.isFriend(player.method_5477().getString())) continue;

            CrystalRenderer.renderMarkerAboveHead(context.matrixStack(), player, 1.0F, tickDelta, colorA, colorB, 0.95F, 0.32F);
        }
    }
}
