// Stand-in for Minecraft 1.21.4 class_1282 (DamageSource): the damage type name and the entity that caused it.
package net.minecraft;

public class class_1282 {
    private final String type;
    private final class_1297 attacker;

    public class_1282(String type, class_1297 attacker) {
        this.type = type;
        this.attacker = attacker;
    }
}
