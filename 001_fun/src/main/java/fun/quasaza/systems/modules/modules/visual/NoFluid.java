/*
 * Keeps a mode naming which fluid to hide ("Вода", "Лава" or "Обе") and answers two queries about
 * it. Each query returns true only while the module is enabled and the mode names that fluid or
 * "Обе".
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ModeSetting;

@Register(
        name = "No Fluid",
        id = "no_fluid",
        description = "Убирает оверлей и туман при погружении в воду или лаву",
        category = Category.VISUAL
)
public class NoFluid extends fun.quasaza.systems.modules.Module {

    private static NoFluid INSTANCE;

    /**
     * The default is "Обе", and the options are the strings the queries compare against.
     */
    public final ModeSetting mode = add(new ModeSetting(
            "Режим", "mode",
            "Какую жидкость скрывать",
            "Обе", "Вода", "Лава", "Обе"
    ));

    public NoFluid() {
        INSTANCE = this;
    }

    /**
     * Returns the last constructed instance, or null before one exists.
     */
    public static NoFluid getInstance() {
        return INSTANCE;
    }

    public boolean shouldHideWater() {
        if (!isEnabled()) return false;
        String selected = mode.get();
        return "Вода".equals(selected) || "Обе".equals(selected);
    }

    public boolean shouldHideLava() {
        if (!isEnabled()) return false;
        String selected = mode.get();
        return "Лава".equals(selected) || "Обе".equals(selected);
    }
}
