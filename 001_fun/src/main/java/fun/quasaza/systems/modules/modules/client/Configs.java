/*
 * Registers a client-category module whose own code only supplies a screen: createScreen builds a
 * new ConfigsScreen on each call, and the ClientGuiModule base decides when that happens.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.modules.utils.ClientGuiModule;
import fun.quasaza.ui.clienttools.ConfigsScreen;

import net.minecraft.class_437;

@Register(name = "Configs", id = "configs", description = "Config manager", category = Category.CLIENT)
public class Configs extends ClientGuiModule {
    @Override
    protected class_437 createScreen() {
        return new ConfigsScreen();
    }
}
