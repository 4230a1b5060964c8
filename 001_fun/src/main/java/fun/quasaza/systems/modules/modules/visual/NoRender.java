/*
 * Exposes ten boolean settings through a public static INSTANCE for other code to read; the class
 * itself has no tick or render logic. Fire, hurt camera, portal and pumpkin default to on.
 * Scoreboard, weather, break particles and the three sound toggles default to off.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;

/**
 * Holds the toggles only; the render and sound mixins read them and skip the vanilla work.
 */
@Register(name = "No Render", id = "no_render", description = "Убирает лишние эффекты и звуки", category = Category.VISUAL)
public class NoRender extends Module {
    /**
     * Public and writable, and assigned by the constructor. It is null until a NoRender is
     * constructed, so readers must check it before reading the settings.
     */
    public static NoRender INSTANCE;

    public final BooleanSetting fire = add(new BooleanSetting("Огонь", "fire", "Убрать огонь с экрана", true));
    public final BooleanSetting hurtCam = add(new BooleanSetting("Тряска при уроне", "hurt_cam", "Убрать наклон камеры при уроне", true));
    public final BooleanSetting scoreboard = add(new BooleanSetting("Скорборд", "scoreboard", "Скрыть таблицу счёта", false));
    public final BooleanSetting portal = add(new BooleanSetting("Портал", "portal", "Убрать оверлей портала", true));
    public final BooleanSetting pumpkin = add(new BooleanSetting("Тыква", "pumpkin", "Убрать оверлей тыквы на голове", true));
    public final BooleanSetting weather = add(new BooleanSetting("Погода", "weather", "Не рисовать дождь и снег", false));
    public final BooleanSetting breakParticles = add(new BooleanSetting("Частицы ломания", "break_particles", "Убрать частицы ломания блоков", false));
    /**
     * The sound toggles are separate from the visual ones, so muting weather sound does not hide
     * rain, and hiding weather does not mute it.
     */
    public final BooleanSetting beaconSound = add(new BooleanSetting("Звук маяка", "beacon_sound", "Заглушить звуки маяка", false));
    public final BooleanSetting phantomSound = add(new BooleanSetting("Звук фантомов", "phantom_sound", "Заглушить звуки фантомов", false));
    public final BooleanSetting weatherSound = add(new BooleanSetting("Звук погоды", "weather_sound", "Заглушить дождь и гром", false));

    public NoRender() {
        INSTANCE = this;
    }
}
