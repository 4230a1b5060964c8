// Stand-in for Minecraft 1.21.4 class_1144 (SoundManager): hands each sound to play to its sound system.
package net.minecraft;

public class class_1144 {
    private final class_1140 soundSystem = new class_1140();

    public void method_4873(class_1113 sound) { soundSystem.method_4854(sound); }
}
