/*
 * Holds the world stretch ratio as a slider from 0.5 to 3.0 in 0.01 steps, with a default of 1.78.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.SliderSetting;

/**
 * GameRendererMixin builds the world projection with getRatio() as width / height.
 */
@Register(name = "Aspect Ratio", id = "aspect_ratio", description = "Растягивает изображение мира по ширине", category = Category.VISUAL)
public class AspectRatio extends Module {
    public final SliderSetting ratio = add(new SliderSetting("Соотношение", "ratio", "Ширина к высоте, 1.78 - это 16:9", 1.78, 0.5, 3.0, 0.01));

    /**
     * A value of 2.0 makes the projection twice as wide as it is tall; below 1 it becomes taller
     * than wide.
     */
    public float getRatio() {
        return ratio.get().floatValue();
    }
}
