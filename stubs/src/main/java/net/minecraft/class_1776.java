// Stand-in for Minecraft 1.21.4 class_1776 (EnderPearlItem): only the members this project calls.
package net.minecraft;

public class class_1776 extends class_1792 {
    public class_1776(int maxCount, int maxDamage, class_1839 useAction) { super(maxCount, maxDamage, useAction); }
}
