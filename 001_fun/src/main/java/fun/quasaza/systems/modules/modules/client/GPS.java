/*
 * Registers a client-category module whose own code only builds a new GpsScreen each time the
 * ClientGuiModule base calls createScreen.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.modules.utils.ClientGuiModule;
import fun.quasaza.ui.clienttools.GpsScreen;

import net.minecraft.class_437;

@Register(name = "GPS", id = "gps", description = "Waypoint manager", category = Category.CLIENT)
public class GPS extends ClientGuiModule {

    @Override
    protected class_437 createScreen() {
        return new GpsScreen();
    }
}
