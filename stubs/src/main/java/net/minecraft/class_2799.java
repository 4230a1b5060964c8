// Stand-in for Minecraft 1.21.4 class_2799 (ClientStatusC2SPacket): asks the server to respawn the player.
package net.minecraft;

public record class_2799(class_2800 mode) implements class_2596 {
    public enum class_2800 {
        field_12774
    }
}
