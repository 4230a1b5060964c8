// Stand-in for Minecraft 1.21.4 class_3419 (SoundCategory): the volume group a sound plays in.
package net.minecraft;

public enum class_3419 {
    /**
     * Minecraft's enum has more constants than these two.
     */
    field_15250, field_15248
}
