// Stand-in for Minecraft 1.21.4 class_1297 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_1297 {
    public static class class_5529 {
    }
}
