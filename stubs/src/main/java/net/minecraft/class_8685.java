// Stand-in for Minecraft 1.21.4 class_8685 (SkinTextures): the skin texture id and the arm model.
package net.minecraft;

/**
 * Minecraft's record also holds the texture URL, cape and elytra textures and a secure flag.
 */
public record class_8685(class_2960 comp_1626, class_7920 comp_1629) {
    public enum class_7920 {
        field_41122, field_41123
    }
}
