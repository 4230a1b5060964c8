// Stand-in for Minecraft 1.21.4 class_1011 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_1011 {
    public static class class_1012 {
    }
}
