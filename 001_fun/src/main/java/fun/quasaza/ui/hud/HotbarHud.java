/*
 * Reserves a movable box of the base 214 × 22 size, scaled by its slider, and draws nothing
 * itself; renderScale exposes the same scale factor to other code.
 */
package fun.quasaza.ui.hud;

import fun.quasaza.systems.hud.HudDesign;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.settings.SliderSetting;

import net.minecraft.class_332;

public final class HotbarHud extends HudElement {
    public static final float BASE_WIDTH = 214f;
    public static final float BASE_HEIGHT = 22f;

    public final SliderSetting scale = addSetting(HudDesign.scaleSetting());

    public HotbarHud(float x, float y) {
        super(x, y, BASE_WIDTH, BASE_HEIGHT);
    }

    @Override
    protected void update(float delta) {
        // The size follows the slider directly each update, without damping, so changes take
        // effect at once.
        float value = HudDesign.scale(scale);
        setWidth(BASE_WIDTH * value);
        setHeight(BASE_HEIGHT * value);
    }

    public float renderScale() {
        return HudDesign.scale(scale);
    }

    @Override
    protected void renderContent(class_332 ctx, float x, float y, float w, float h, float delta, float alpha) {
    }
}
