// Stand-in for Minecraft 1.21.4 class_7591 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_7591 {
    public static class class_7592 {
    }
}
