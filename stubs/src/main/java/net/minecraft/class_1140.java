// Stand-in for Minecraft 1.21.4 class_1140 (SoundSystem): there is no audio device here; each sound it plays is printed, one line "[SOUND] <id>".
package net.minecraft;

public class class_1140 {
    public void method_4854(class_1113 sound) { System.out.println("[SOUND] " + sound.method_4775()); }
}
