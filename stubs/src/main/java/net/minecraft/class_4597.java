// Stand-in for Minecraft 1.21.4 class_4597 (intermediary name): only the members this project calls.
package net.minecraft;

public interface class_4597 {
    public static class class_4598 {
    }
}
