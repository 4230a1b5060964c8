// Stand-in for Minecraft 1.21.4 class_320 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_320 {
    public static class class_321 {
    }
}
