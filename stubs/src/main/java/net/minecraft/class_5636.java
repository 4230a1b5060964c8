// Stand-in for Minecraft 1.21.4 class_5636 (CameraSubmersionType): the fluid the camera is in.
package net.minecraft;

public enum class_5636 {
    field_27885, field_27886, field_27888
}
