// Stand-in for Fabric API's KeyBindingHelper: a mod's key binding joins the game's bindings.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;

public final class KeyBindingHelper {
    private KeyBindingHelper() {}

    // class_304 joins the bindings that receive key input when it is built, so it is handed back as is.
    public static class_304 registerKeyBinding(class_304 keyBinding) { return keyBinding; }
}
