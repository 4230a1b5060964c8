// Stand-in for Minecraft 1.21.4 class_4668 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_4668 {
    public static class class_4683 {
    }
    public static class class_5942 {
    }
}
