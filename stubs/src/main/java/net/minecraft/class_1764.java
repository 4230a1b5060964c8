// Stand-in for Minecraft 1.21.4 class_1764 (CrossbowItem): only the members this project calls.
package net.minecraft;

public class class_1764 extends class_1792 {
    public class_1764(int maxCount, int maxDamage, class_1839 useAction) { super(maxCount, maxDamage, useAction); }

    public static boolean method_7781(class_1799 stack) { return !stack.chargedProjectiles().isEmpty(); }
}
