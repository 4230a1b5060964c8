// Stand-in for Minecraft 1.21.4 class_1113 (SoundInstance): a sound to play, known by its sound id.
package net.minecraft;

public interface class_1113 {
    class_2960 method_4775();
}
