// Stand-in for Minecraft 1.21.4 class_8109 (DamageSources): builds damage sources for a world.
package net.minecraft;

public class class_8109 {
    public class_1282 method_48802(class_1657 attacker) { return new class_1282("player", attacker); }
}
