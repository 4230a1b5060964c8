// Stand-in for Minecraft 1.21.4 class_1280 (DamageUtil): damage left after armor; armor absorbs up to 80%, less against hits that outweigh toughness.
package net.minecraft;

public class class_1280 {
    /**
     * Ignores entity and source, skipping Minecraft's weapon armor-piercing adjustment.
     */
    public static float method_5496(class_1309 entity, float damage, class_1282 source, float armor, float armorToughness) {
        float toughness = 2.0F + armorToughness / 4.0F;
        float effective = class_3532.method_15363(armor - damage / toughness, armor * 0.2F, 20.0F);
        return damage * (1.0F - effective / 25.0F);
    }
}
