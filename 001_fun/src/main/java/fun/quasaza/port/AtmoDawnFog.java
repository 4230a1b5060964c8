/*
 * Draws layered fog shells around the camera on each world render while enabled. Each of six
 * layers is a 32-sided open cylinder made of two quad bands that meet at eye height, coloured at y
 * 0 and fully clear at plus or minus the band height. Per-layer alpha comes from the density
 * setting, and every layer is queued into the same buffer before the single flush at the end.
 */
package fun.quasaza.port;

import fun.quasaza.port.api.Module;

import java.awt.Color;

import net.minecraft.class_1921;
import net.minecraft.class_4588;

import org.joml.Matrix4f;

/**
 * Dawn haze: translucent, depth-tested cylinders around the camera at growing distances. Terrain
 * closer than a shell hides it, so far terrain collects more layers and looks foggier. Each shell
 * is strongest at eye level and fades out above and below.
 */
public class AtmoDawnFog extends Module {
    private static final int LAYERS = 6;
    private static final int SEGMENTS = 32;
    private static final class_1921 LAYER = AttackEffect.layer("ported/atmo_dawn_fog", true);

    public final NumberSetting plotnost = new NumberSetting("Плотность", 0.45F, 0.05F, 1.0F, 0.05F, false);
    public final NumberSetting dalnost = new NumberSetting("Дальность", 48.0F, 16.0F, 192.0F, 4.0F, false);
    public final HudColorSetting tsvet = new HudColorSetting("Цвет", new Color(0xFFFFA07A, true));

    public AtmoDawnFog() {
        addSettings(new Setting[]{plotnost, dalnost, tsvet});
    }

    public void onWorldRenderContext(WorldRenderContextEvent event) {
        // Nothing is drawn without a capture, because the matrix comes from it.
        if (!enabled || event.getCapture() == null || !WorldRenderBuffer.check(event.getClient())) return;
        Matrix4f matrix = event.getCapture().resolve2();
        class_4588 buffer = WorldRenderBuffer.getIMMEDIATE().getBuffer(LAYER);
        // The alpha bits are dropped so rgb on its own is a fully clear vertex colour for the
        // fading edges.
        int rgb = tsvet.getColor() & 0x00FFFFFF;
        // Density 0.45 gives round(255 × 0.45 / 6 × 2) = round(38.25) = 38 per layer; density 1.0
        // gives 85.
        int alpha = Math.round(255.0F * plotnost.getValue() / LAYERS * 2.0F);
        for (int layer = 0; layer < LAYERS; layer++) {
            // Each layer adds 60% of the base distance: with 48 the shells sit at 48, 76.8, 105.6,
            // 134.4, 163.2 and 192.
            float distance = dalnost.getValue() * (1.0F + layer * 0.6F);
            // The half-height of each shell is 45% of its radius, for example 21.6 for a 48-block
            // shell.
            float band = distance * 0.45F;
            int solid = ColorUtils.compute29(rgb, alpha);
            for (int i = 0; i < SEGMENTS; i++) {
                double a0 = Math.PI * 2.0D * i / SEGMENTS;
                double a1 = Math.PI * 2.0D * (i + 1) / SEGMENTS;
                float x0 = (float) Math.cos(a0) * distance;
                float z0 = (float) Math.sin(a0) * distance;
                float x1 = (float) Math.cos(a1) * distance;
                float z1 = (float) Math.sin(a1) * distance;
                // Upper half fades to clear at the top, lower half at the bottom.
                buffer.method_22918(matrix, x0, 0.0F, z0).method_39415(solid);
                buffer.method_22918(matrix, x0, band, z0).method_39415(rgb);
                buffer.method_22918(matrix, x1, band, z1).method_39415(rgb);
                buffer.method_22918(matrix, x1, 0.0F, z1).method_39415(solid);
                buffer.method_22918(matrix, x0, -band, z0).method_39415(rgb);
                buffer.method_22918(matrix, x0, 0.0F, z0).method_39415(solid);
                buffer.method_22918(matrix, x1, 0.0F, z1).method_39415(solid);
                buffer.method_22918(matrix, x1, -band, z1).method_39415(rgb);
            }
        }
        WorldRenderBuffer.invoke();
    }
}
