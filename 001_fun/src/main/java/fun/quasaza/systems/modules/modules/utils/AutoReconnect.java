/*
 * Module with no behaviour of its own. The constructor stores itself in INSTANCE so other code can
 * call enabled(), which is false until an instance exists and otherwise mirrors isEnabled().
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

@Register(name = "AutoReconnect", id = "auto_reconnect", description = "", category = Category.UTILS)
public class AutoReconnect extends Module {
    public static AutoReconnect INSTANCE;

    public AutoReconnect() {
        INSTANCE = this;
    }

    public static boolean enabled() {
        return INSTANCE != null && INSTANCE.isEnabled();
    }
}
