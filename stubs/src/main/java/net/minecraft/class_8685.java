// Stand-in for Minecraft 1.21.4 class_8685 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_8685 {
    public static class class_7920 {
    }
}
