// Stand-in for Minecraft 1.21.4 class_7853 (ProfileKeys): only the missing-keys constant this project uses.
package net.minecraft;

public interface class_7853 {
    class_7853 field_40800 = new class_7853() {};
}
