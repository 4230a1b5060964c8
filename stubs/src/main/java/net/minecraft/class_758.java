// Stand-in for Minecraft 1.21.4 class_758 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_758 {
    public static class class_4596 {
    }
}
