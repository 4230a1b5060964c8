/*
 * Module that acts once per death: when the screen is a class_418 or the player is not alive, it
 * calls method_7331 on the player. It can then also clear the screen and send a configured
 * command.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.StringSetting;
import fun.quasaza.utils.player.ClientActionUtil;

import net.minecraft.class_418;

@Register(name = "AutoRespawn", id = "auto_respawn", description = "", category = Category.UTILS)
public class AutoRespawn extends Module {
    private final BooleanSetting closeScreen = add(new BooleanSetting(
            "Закрывать экран смерти", "close_screen",
            "Закрывать DeathScreen после респавна", true
    ));
    private final BooleanSetting commandEnabled = add(new BooleanSetting(
            "Команда после смерти", "command_enabled",
            "Отправлять команду после возрождения", false
    ));
    /**
     * Shown only while commandEnabled is on; its text is handed unchanged to
     * ClientActionUtil.sendCommand.
     */
    private final StringSetting command = (StringSetting) add(new StringSetting(
            "Команда", "command",
            "Команда без /", "/kit start", 64, "/kit start"
    )).visibleWhen(commandEnabled::get);

    /**
     * Latch that stops repeated respawn calls for the same death; it clears when the player is
     * alive again or the client leaves the game.
     */
    private boolean respawned;

    @Override
    public void onTick() {
        if (!isInGame()) {
            respawned = false;
            return;
        }

        boolean deathScreen = mc.field_1755 instanceof class_418;
        boolean dead = !mc.field_1724.method_5805();
        if ((deathScreen || dead) && !respawned) {
            mc.field_1724.method_7331();
            if (closeScreen.get()) {
                mc.method_1507(null);
            }
            if (commandEnabled.get()) {
                ClientActionUtil.sendCommand(command.get());
            }
            respawned = true;
        }

        // Checked after the respawn step, so if method_5805 already reports alive in the same
        // tick, the latch reopens at once.
        if (mc.field_1724.method_5805()) {
            respawned = false;
        }
    }
}
