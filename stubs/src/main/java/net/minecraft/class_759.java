// Stand-in for Minecraft 1.21.4 class_759 (HeldItemRenderer): the first-person hands pass, each hand's item placed on its side; drawing draws nothing, but each item drawn in a hand is named with its place (a player head with its profile's name, from the head model renderer).
package net.minecraft;

import org.joml.Vector3f;

public class class_759 {
    private final class_10513 headModelRenderer = new class_10513();

    public void method_22976(float tickDelta, class_4587 matrices, class_4597.class_4598 vertexConsumers, class_746 player, int light) {
        float pitch = class_3532.method_16439(tickDelta, player.field_6004, player.method_36455());
        float swing = player.handSwinging ? Math.max(0.0F, player.handSwingTicks + tickDelta) / player.method_6028() : 0.0F;
        for (class_1268 hand : class_1268.values()) {
            float swingProgress = hand == player.preferredHand ? swing : 0.0F;
            // Equip progress is always 0 here, so an item never dips after a swap; Minecraft's
            // renderer eases it back in after the held item changes.
            method_3228(player, tickDelta, pitch, hand, swingProgress, player.method_5998(hand), 0.0F, matrices, vertexConsumers, light);
        }
        vertexConsumers.method_22993();
    }

    public void method_3228(class_742 player, float tickDelta, float pitch, class_1268 hand, float swingProgress, class_1799 item, float equipProgress,
            class_4587 matrices, class_4597 vertexConsumers, int light) {
        // An empty hand draws nothing here; Minecraft's renderer draws the bare arm for an empty
        // main hand.
        if (item.method_7960()) return;
        class_1306 arm = hand == class_1268.field_5808 ? player.method_6068() : player.method_6068().method_5928();
        boolean right = arm == class_1306.field_6183;
        matrices.method_22903();
        matrices.method_46416((right ? 1 : -1) * 0.56F, -0.52F - equipProgress * 0.6F, -0.72F);
        method_3233(player, item, right ? class_811.field_4322 : class_811.field_4321, !right, matrices, vertexConsumers, light);
        matrices.method_22909();
    }

    // The item in the hand is named in the client's drawn list with where the matrices put it.
    public void method_3233(class_1309 entity, class_1799 stack, class_811 renderMode, boolean leftHanded, class_4587 matrices, class_4597 vertexConsumers, int light) {
        Vector3f at = matrices.method_23760().method_23761().getTranslation(new Vector3f());
        class_9296 profile = stack.method_31574(class_1802.field_8575) ? headModelRenderer.method_65709(stack) : null;
        class_310.method_1551().drawn.add(String.format("held %s%s at %.2f %.2f %.2f", stack.method_7909(), profile == null ? "" : " " + profile.name.orElse(""), at.x, at.y, at.z));
    }
}
