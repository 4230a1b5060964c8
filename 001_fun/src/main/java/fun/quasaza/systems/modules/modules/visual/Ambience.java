/*
 * Client-side weather and world-time module whose settings are read by other code through the
 * static INSTANCE that the constructor sets. Each should* method requires the module to be enabled
 * and then checks its own toggles, and getWorldTime turns the slider value into a tick count.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

@Register(name = "Ambience", id = "ambience", description = "Клиентская погода и время мира", category = Category.VISUAL)
public class Ambience extends fun.quasaza.systems.modules.Module {
    public static Ambience INSTANCE;

    public final BooleanSetting rain = add(new BooleanSetting("Дождь", "rain", "Включить клиентский дождь", false));
    public final BooleanSetting snow = add(new BooleanSetting("Снег", "snow", "Включить клиентский снег", false));
    public final BooleanSetting time = add(new BooleanSetting("Время", "time", "Менять клиентское время мира", true));

    /**
     * Slider runs from 0 to 24000 in steps of 100, defaults to 18000, and is shown only while the
     * time toggle is on.
     */
    public final SliderSetting worldTime = add(new SliderSetting("Время мира", "world_time", "0 - рассвет, 6000 - день, 12000 - закат, 18000 - ночь", 18000.0, 0.0, 24000.0, 100.0, "t") {
        @Override
        public boolean isVisible() {
            return Ambience.this.time.get();
        }
    });

    public Ambience() {
        INSTANCE = this;
    }

    public boolean shouldWeather() {
        // True when either rain or snow is on; shouldSnow then tells the two apart.
        return isEnabled() && (rain.get() || snow.get());
    }

    public boolean shouldSnow() {
        return isEnabled() && snow.get();
    }

    public boolean shouldTime() {
        return isEnabled() && time.get();
    }

    public long getWorldTime() {
        // Rounds the slider to a whole tick and wraps it, so the slider maximum 24000 yields 0.
        return Math.round(worldTime.get()) % 24000L;
    }
}
