/*
 * Registers a Trap Timer module with an instance handle and an empty item-use hook. Callers can
 * reach it through getInstance and call onItemUse without any effect.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import net.minecraft.class_1268;
import net.minecraft.class_1657;

/**
 * ModuleManager drops this module on purpose, so it is never enabled and its hook stays inert.
 */
@Register(name = "Trap Timer", id = "trap_timer", description = "Таймер трапки", category = Category.UTILS)
public final class TrapTimer extends Module {
    private static TrapTimer INSTANCE;

    public TrapTimer() {
        INSTANCE = this;
    }

    /**
     * Returns null until the constructor has run.
     */
    public static TrapTimer getInstance() {
        return INSTANCE;
    }

    public void onItemUse(class_1657 player, class_1268 hand) {
    }
}
