/*
 * Registers a Fast Search module entry whose static onKey hook is empty, so callers can keep
 * forwarding keys while nothing happens.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

/**
 * ModuleManager drops this module on purpose, so it is never enabled and its hook stays inert.
 */
@Register(name = "Fast Search", id = "fast_search", description = "Быстрый поиск предмета по бинду", category = Category.UTILS)
public final class FastSearch extends Module {
    public static void onKey(int key) {
    }
}
