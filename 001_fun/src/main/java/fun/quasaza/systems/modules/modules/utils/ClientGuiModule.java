/*
 * Base for modules that launch a screen instead of staying toggled: a subclass only supplies
 * createScreen, and onEnable does the rest.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.utils.sound.EnoughSoundPlayer;

import net.minecraft.class_437;

/**
 * A module that works like a button: switching it on opens a fresh screen from createScreen() and
 * switches it off again, so the next bind press opens the screen once more.
 */
public abstract class ClientGuiModule extends Module {

    protected abstract class_437 createScreen();

    @Override
    protected void onEnable() {
        // This runs before the null check, so the module never stays enabled, even when there is
        // no client to show a screen on.
        disableSilent();
        if (mc == null) return;
        EnoughSoundPlayer.playMenuOpen();
        // The screen is built now, so it records the screen open at this moment as its parent.
        mc.method_1507(createScreen());
    }
}
