/*
 * Registers a client-category module whose own code only builds a new FriendsScreen each time the
 * ClientGuiModule base calls createScreen.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.modules.utils.ClientGuiModule;
import fun.quasaza.ui.clienttools.FriendsScreen;

import net.minecraft.class_437;

@Register(name = "Friends", id = "friends", description = "Friend list manager", category = Category.CLIENT)
public class Friends extends ClientGuiModule {
    @Override
    protected class_437 createScreen() {
        return new FriendsScreen();
    }
}
