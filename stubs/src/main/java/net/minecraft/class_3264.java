// Stand-in for Minecraft 1.21.4 class_3264 (ResourceType): which resources a pack holds; the client's assets.
package net.minecraft;

public enum class_3264 {
    /**
     * There is no server data constant here, unlike ResourceType.
     */
    field_14188
}
