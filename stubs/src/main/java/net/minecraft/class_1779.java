// Stand-in for Minecraft 1.21.4 class_1779 (ExperienceBottleItem): only the members this project calls.
package net.minecraft;

public class class_1779 extends class_1792 {
    public class_1779(int maxCount, int maxDamage, class_1839 useAction) { super(maxCount, maxDamage, useAction); }
}
