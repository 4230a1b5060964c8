// Stand-in for Minecraft 1.21.4 class_2846 (PlayerActionC2SPacket): an action on a block position and face.
package net.minecraft;

public record class_2846(class_2847 action, class_2338 pos, class_2350 direction) implements class_2596 {
    public enum class_2847 {
        field_12970, field_12975, field_12969
    }
}
