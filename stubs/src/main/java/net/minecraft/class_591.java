// Stand-in for Minecraft 1.21.4 class_591 (PlayerEntityModel): the player's parts at their rest pivots; hat, sleeves, pants and jacket sit on their base parts; drawing the model draws each part.
package net.minecraft;

public class class_591 extends class_583<class_10055> {
    public final class_630 field_3398 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3394 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3391 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3401 = new class_630(-5.0F, 2.0F, 0.0F);
    public final class_630 field_27433 = new class_630(5.0F, 2.0F, 0.0F);
    public final class_630 field_3392 = new class_630(-1.9F, 12.0F, 0.0F);
    public final class_630 field_3397 = new class_630(1.9F, 12.0F, 0.0F);
    public final class_630 field_3479 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3482 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3483 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3484 = new class_630(0.0F, 0.0F, 0.0F);
    public final class_630 field_3486 = new class_630(0.0F, 0.0F, 0.0F);

    @Override
    public void method_62100(class_4587 matrices, class_4588 vertices, int light, int overlay, int color) {
        // Each part is drawn on its own from the same matrices; Minecraft draws the parts as a
        // tree, each child under its parent's transform.
        for (class_630 part : new class_630[]{field_3398, field_3394, field_3391, field_3401, field_27433, field_3392, field_3397, field_3479, field_3482, field_3483, field_3484, field_3486}) {
            part.method_22699(matrices, vertices, light, overlay, color);
        }
    }

    // Moves the matrices onto the given arm, where a held item is drawn.
    public void method_2803(class_1306 arm, class_4587 matrices) {
        (arm == class_1306.field_6182 ? field_27433 : field_3401).method_22703(matrices);
    }
}
