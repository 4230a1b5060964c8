// Stand-in for Minecraft 1.21.4 class_304 (KeyBinding): a named binding to a key or mouse button, its held state and queued presses.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_304 {
    private static final List<class_304> ALL = new ArrayList<>();
    private final String translationKey;
    private final class_3675.class_307 type;
    private final int code;
    private final String category;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
        ALL.add(this);
    }

    public boolean method_1434() { return pressed; }

    public void method_23481(boolean pressed) { this.pressed = pressed; }

    public boolean method_1417(int keyCode, int scanCode) { return type == class_3675.class_307.field_1668 && code == keyCode; }

    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    // Called by the keyboard and mouse stand-ins for every press or release of a key or button.
    static void onInput(class_3675.class_307 type, int code, boolean pressed) {
        // Every binding on the key is updated here, whereas Minecraft maps each key to one binding
        // only, the last one registered for it.
        for (class_304 binding : ALL) {
            if (binding.type != type || binding.code != code) continue;
            binding.pressed = pressed;
            if (pressed) binding.timesPressed++;
        }
    }
}
