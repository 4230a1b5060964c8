/*
 * Sends the text "!Спек" through the player's field_3944 via method_45729 when the bound key is
 * pressed.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.utils.player.ClientActionUtil;

@Register(name = "Spec Bind", id = "spec_bind", description = "Отправляет !Спек по бинду", category = Category.UTILS)
public class SpecBind extends fun.quasaza.systems.modules.Module {
    private static SpecBind INSTANCE;

    private final BindSetting bind = add(new BindSetting("Клавиша", "bind", -1));

    public SpecBind() {
        INSTANCE = this;
    }

    /**
     * Static hook that acts through the last constructed instance; it does nothing unless the
     * module is enabled, the key matches, and the player and field_3944 are both present.
     */
    public static void onKey(int key) {
        if (INSTANCE != null && INSTANCE.isEnabled() && INSTANCE.bind.isKey(key)) {
            if (ClientActionUtil.inGame() && mc.field_1724 != null && mc.field_1724.field_3944 != null) mc.field_1724.field_3944.method_45729("!Спек");
        }
    }
}
