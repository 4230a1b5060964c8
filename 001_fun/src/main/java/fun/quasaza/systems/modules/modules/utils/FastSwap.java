/*
 * Registers a Fast Swap module entry whose static onKey hook is empty, so any key forwarded to it
 * is ignored whatever the module's state.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

/**
 * ModuleManager drops this module on purpose, so it is never enabled and its hook stays inert. The
 * id is the one ServerRestrictions blocks.
 */
@Register(name = "Fast Swap", id = "fast_swap", description = "Быстрая смена предмета по бинду", category = Category.UTILS)
public final class FastSwap extends Module {
    public static void onKey(int key) {
    }
}
