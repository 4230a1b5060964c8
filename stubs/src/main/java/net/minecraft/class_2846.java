// Stand-in for Minecraft 1.21.4 class_2846 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_2846 {
    public static class class_2847 {
    }
}
