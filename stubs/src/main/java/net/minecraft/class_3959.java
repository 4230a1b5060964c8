// Stand-in for Minecraft 1.21.4 class_3959 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_3959 {
    public static class class_242 {
    }
    public static class class_3960 {
    }
}
