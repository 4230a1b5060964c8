// Stand-in for Minecraft 1.21.4 class_2350 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_2350 {
    public static class class_2351 {
    }
}
