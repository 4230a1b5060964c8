/*
 * Toggles the friend status of whoever the crosshair target resolves to when the configured bind
 * is pressed, passing that player's profile name to FriendRepo. A key event is the only trigger,
 * and the bind setting is the only state.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;

import net.minecraft.class_1657;
import net.minecraft.class_3966;

@Register(name = "Click Friend", id = "click_friend", description = "Добавляет или удаляет игрока под прицелом из друзей по бинду", category = Category.UTILS)
public final class ClickFriend extends Module {
    /**
     * 1002 is the middle mouse button (1000 + button, see BindKeyUtil).
     */
    private final BindSetting bind = add(new BindSetting("Бинд", "bind", 1002));

    @Override
    public void onKeyPress(int key) {
        // ModuleManager calls this on disabled modules too, so the enabled check is done here.
        if (!isEnabled() || !bind.isKey(key) || !isInGame()) return;
        // Only a class_3966 target whose entity is a class_1657 is acted on; any other crosshair
        // target, or none, leaves the friend list unchanged.
        if (mc.field_1765 instanceof class_3966 hit && hit.method_17782() instanceof class_1657 player) {
            FriendRepo.toggleFriend(player.method_7334().getName());
        }
    }
}
