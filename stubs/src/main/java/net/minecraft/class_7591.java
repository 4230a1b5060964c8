// Stand-in for Minecraft 1.21.4 class_7591 (MessageIndicator): the colour bar and icon marking a chat message.
package net.minecraft;

/**
 * Minecraft's record also holds a text and a logged name, and its icon enum has constants.
 */
public record class_7591(int comp_899, class_7592 comp_900) {
    public enum class_7592 {}
}
