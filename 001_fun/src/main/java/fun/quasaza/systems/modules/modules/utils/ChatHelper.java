/*
 * Module without behaviour of its own; the constructor stores the latest instance in the static
 * INSTANCE field for other code to read.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

@Register(name = "Chat Helper", id = "chat_helper", description = "Stacks repeated chat messages", category = Category.UTILS)
public class ChatHelper extends Module {
    public static ChatHelper INSTANCE;
    public ChatHelper() { INSTANCE = this; }
}
