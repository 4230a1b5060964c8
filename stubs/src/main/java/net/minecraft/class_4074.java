// Stand-in for Minecraft 1.21.4 class_4074 (StatusEffectSpriteManager): each registered status effect's icon on the mob effect atlas.
package net.minecraft;

public class class_4074 {
    private static final class_2960 ATLAS = class_2960.method_60655("minecraft", "textures/atlas/mob_effects.png");

    public class_1058 method_18663(class_6880<class_1291> effect) {
        return effect instanceof class_6880.class_6883<class_1291> reference ? new class_1058(ATLAS, reference.method_40237().method_29177()) : null;
    }
}
