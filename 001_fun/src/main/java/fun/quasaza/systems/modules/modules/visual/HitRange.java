/*
 * Chooses, on every tick, the closest other player within maxDistance of the local player and
 * exposes that choice through getNearest, alongside the circle settings. onTick resets the choice
 * first, so a player from an earlier tick is never returned. onDisable clears it as well.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_1657;

/**
 * Settings and target choice for the reach circles; the renderer mixins draw them through
 * HitRangeCircleRenderer.
 */
@Register(name = "Hit Range", id = "hit_range", description = "Круг дальности удара под игроками", category = Category.VISUAL)
public class HitRange extends Module {
    private static HitRange INSTANCE;

    public final SliderSetting range = add(new SliderSetting("Радиус", "range", "Радиус круга в блоках", 3.0, 1.0, 6.0, 0.1));
    public final SliderSetting maxDistance = add(new SliderSetting("Дистанция", "max_distance", "Дальше этого круги не рисуются", 16.0, 4.0, 64.0, 1.0));
    public final BooleanSetting nearestOnly = add(new BooleanSetting("Только ближайший", "nearest_only", "Круг только у ближайшего игрока", false));
    public final BooleanSetting showSelf = add(new BooleanSetting("Свой круг", "show_self", "Рисовать круг и под собой", false));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет круга", 0xFF68D8FF));

    private class_1657 nearest;

    public HitRange() {
        INSTANCE = this;
    }

    public static HitRange getInstance() {
        return INSTANCE;
    }

    /**
     * The closest living other player within maxDistance, chosen once per tick; null when none.
     */
    public class_1657 getNearest() {
        return nearest;
    }

    @Override
    public void onTick() {
        nearest = null;
        if (!isInGame()) return;
        // Distances are compared squared, which avoids a square root. With maxDistance 16 the
        // bound is 256, so a player 15 blocks away (225) qualifies.
        double best = maxDistance.get() * maxDistance.get();
        for (class_1657 player : mc.field_1687.method_18456()) {
            // Skips the local player and any player for whom method_5805 is false.
            if (player == mc.field_1724 || !player.method_5805()) continue;
            double distance = player.method_19538().method_1025(mc.field_1724.method_19538());
            // The comparison uses <=. A player exactly at maxDistance still counts, and among
            // equally distant players the last one in the list wins.
            if (distance <= best) {
                best = distance;
                nearest = player;
            }
        }
    }

    @Override
    protected void onDisable() {
        nearest = null;
    }
}
