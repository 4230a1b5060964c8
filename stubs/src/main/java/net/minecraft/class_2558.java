// Stand-in for Minecraft 1.21.4 class_2558 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_2558 {
    public static class class_2559 {
    }
}
