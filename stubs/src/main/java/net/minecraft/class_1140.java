// Stand-in for Minecraft 1.21.4 class_1140 (SoundSystem): there is no audio device here; the sounds it was asked to play are kept in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1140 {
    public final List<class_1113> played = new ArrayList<>();

    public void method_4854(class_1113 sound) { played.add(sound); }
}
