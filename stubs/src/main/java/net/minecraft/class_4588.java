// Stand-in for Minecraft 1.21.4 class_4588 (intermediary name): only the members this project calls.
package net.minecraft;

public interface class_4588 {
}
