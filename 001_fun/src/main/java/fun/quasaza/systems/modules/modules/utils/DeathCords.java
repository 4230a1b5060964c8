/*
 * Prints the local player's block coordinates to chat when the death hook calls onDeath, provided
 * the module is enabled and the player is in game.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.utils.player.ClientActionUtil;

@Register(name = "DeathCords", id = "death_cords", description = "Пишет в чат координаты смерти", category = Category.UTILS)
public final class DeathCords extends Module {
    private static DeathCords INSTANCE;

    public DeathCords() {
        INSTANCE = this;
    }

    public static void onDeath() {
        // The mixin hook runs once on the network thread and again when the packet is re-queued on
        // the client thread; only the client-thread call reports, so each death is reported once.
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame() || !mc.method_18854()) return;
        // The three getters give whole numbers, which is what the %d placeholders in the format
        // string require.
        ClientActionUtil.clientMessage(String.format("Координаты смерти: X: %d Y: %d Z: %d",
                mc.field_1724.method_31477(), mc.field_1724.method_31478(), mc.field_1724.method_31479()));
    }
}
