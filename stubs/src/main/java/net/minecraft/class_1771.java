// Stand-in for Minecraft 1.21.4 class_1771 (EggItem): only the members this project calls.
package net.minecraft;

public class class_1771 extends class_1792 {
    public class_1771(int maxCount, int maxDamage, class_1839 useAction) { super(maxCount, maxDamage, useAction); }
}
