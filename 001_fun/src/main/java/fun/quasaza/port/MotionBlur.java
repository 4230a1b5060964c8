/*
 * Exposes one smoothness setting and converts it into a MotionBlurRenderer parameter block,
 * clearing the renderer's frame history when the module is turned off.
 */
package fun.quasaza.port;

import fun.quasaza.port.api.Module;

/**
 * Turns the smoothness value into blur parameters for MotionBlurRenderer.
 */
public class MotionBlur extends Module {
    public final NumberSetting plavnost = new NumberSetting("Плавность", 0.68F, 0.0F, 1.0F, 0.01F, false);

    public MotionBlur() {
        addSettings(new Setting[]{plavnost});
    }

    @Override
    public void onDisable() {
        // Old frames must not smear into the first blurred frame after re-enabling.
        MotionBlurRenderer.getINSTANCE().invoke3();
        super.onDisable();
    }

    /**
     * A fresh state on every call. Smoothness 0.68 gives strength 0.58, velocity scale 0.84, a
     * 29.8 px cap and 7 samples.
     */
    public MotionBlurRenderer.MotionBlurRendererState2 resolve() {
        float smoothness = plavnost.getValue();
        MotionBlurRenderer.MotionBlurRendererState2 state = new MotionBlurRenderer.MotionBlurRendererState2();
        // The fields map linearly over smoothness 0..1: strength 0.15 to 0.78, velocity scale 0.5
        // to 1, a cap of 8 to 40 pixels and 4 to 8 samples.
        state.floatValue = 0.15F + 0.63F * smoothness;
        state.floatValue2 = 0.5F + 0.5F * smoothness;
        state.floatValue3 = 8.0F + 32.0F * smoothness;
        state.intValue = 4 + Math.round(4.0F * smoothness);
        return state;
    }
}
