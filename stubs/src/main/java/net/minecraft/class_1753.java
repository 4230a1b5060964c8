// Stand-in for Minecraft 1.21.4 class_1753 (BowItem): only the members this project calls.
package net.minecraft;

public class class_1753 extends class_1792 {
    public class_1753(int maxCount, int maxDamage, class_1839 useAction) { super(maxCount, maxDamage, useAction); }
}
