/*
 * On a bound key press, sends the player's integer block coordinates as "X: .. Y: .. Z: ..". In
 * the "Глобальный" mode they go out as "!"-prefixed text through method_45729, and in the "Клан"
 * mode as a "cc" line through method_45730. For any other mode value, a "msg" line goes to each
 * friend from FriendRepo. The static onKey reaches the last constructed instance and acts only
 * when the module is enabled and the key matches the bind.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.utils.player.ClientActionUtil;

import java.util.List;

@Register(
        name = "SendCord",
        id = "send_cord",
        description = "Отправляет координаты в чат по бинду",
        category = Category.UTILS
)
public final class SendCord extends fun.quasaza.systems.modules.Module {
    private static SendCord INSTANCE;

    private final BindSetting sendBind = add(new BindSetting("Бинд отправки", "send_bind", -1));
    private final ModeSetting mode = add(new ModeSetting("Режим", "mode", "Куда отправлять координаты", "Клан", "Глобальный", "Клан"));

    public SendCord() {
        INSTANCE = this;
    }

    public static void onKey(int key) {
        if (INSTANCE != null && INSTANCE.isEnabled() && INSTANCE.sendBind.isKey(key)) {
            INSTANCE.sendCoordinates();
        }
    }

    private void sendCoordinates() {
        // Every branch sends through field_3944, so nothing is done without it.
        if (!isInGame() || mc.field_1724.field_3944 == null) return;

        // Example output: "X: 120 Y: 64 Z: -35".
        String coords = String.format("X: %d Y: %d Z: %d", mc.field_1724.method_31477(), mc.field_1724.method_31478(), mc.field_1724.method_31479());
        if (mode.is("Глобальный")) {
            mc.field_1724.field_3944.method_45729("!" + coords);
            return;
        }

        if (mode.is("Клан")) {
            mc.field_1724.field_3944.method_45730("cc " + coords);
            return;
        }

        // Fallback when neither named mode matches: one command per friend, so two friends produce
        // two "msg" lines, and an empty list only prints a local notice.
        List<String> friends = FriendRepo.listFriends();
        if (friends.isEmpty()) {
            ClientActionUtil.clientMessage("Список друзей пуст, координаты не отправлены.");
            return;
        }

        for (String friend : friends) {
            mc.field_1724.field_3944.method_45730("msg " + friend + " " + coords);
        }
    }
}
