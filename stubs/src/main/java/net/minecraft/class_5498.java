// Stand-in for Minecraft 1.21.4 class_5498 (Perspective): first person, third person back, third person front.
package net.minecraft;

public enum class_5498 {
    field_26664, field_26665, field_26666;

    public boolean method_31034() { return this == field_26664; }
}
