// Stand-in for Minecraft 1.21.4 class_7417 (TextContent): what a text node says, before its siblings.
package net.minecraft;

public interface class_7417 {
    String asString();
}
