// Stand-in for Minecraft 1.21.4 class_1144 (SoundManager): there is no audio device here, so a played sound makes no sound.
package net.minecraft;

public class class_1144 {
    public void method_4873(class_1113 sound) {
    }
}
