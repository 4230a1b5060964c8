// Stand-in for Minecraft 1.21.4 class_3675 (InputUtil): the input types a key code belongs to.
package net.minecraft;

public class class_3675 {
    public enum class_307 { field_1668, field_1672 }
}
