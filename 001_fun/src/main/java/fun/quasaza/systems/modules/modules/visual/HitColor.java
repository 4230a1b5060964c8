/*
 * Holds only a colour setting, by default red with alpha byte 0x99, for other code to read when an
 * entity takes damage; it has no behaviour of its own.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;

@Register(name = "Hit Color", id = "hit_color", description = "Цвет подсветки сущностей при уроне", category = Category.VISUAL)
public class HitColor extends Module {
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет вспышки при уроне", 0x99FF0000));
}
