// Stand-in for Minecraft 1.21.4 class_2520 (NbtElement): a tag whose toString is its SNBT text.
package net.minecraft;

public interface class_2520 {
}
