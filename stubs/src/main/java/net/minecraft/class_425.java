// Stand-in for Minecraft 1.21.4 class_425 (SplashOverlay): the loading overlay; there are no resources to reload here, so loading completes on the first frame and the overlay then fades.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;

public class class_425 {
    private static final class_2960 LOGO = class_2960.method_60655("minecraft", "textures/gui/title/mojangstudios.png");
    private float field_17770;
    private long field_17771 = -1L;
    private long field_18220 = -1L;

    /**
     * Registers nothing; the game registers the logo texture here.
     */
    public static void method_18819(class_1060 textureManager) {}

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        long now = class_156.method_658();
        if (field_18220 < 0L) field_18220 = now;
        field_17770 = 1.0F;
        if (field_17771 < 0L) field_17771 = now;
        int width = context.method_51421(), height = context.method_51443();
        float fade = class_3532.method_15363(1.0F - (now - field_17771 - 1000L) / 1000.0F, 0.0F, 1.0F);
        // Fixed red brand colour; the game switches to black when the monochrome logo option is
        // on.
        GlStateManager._clearColor(0.94F, 0.24F, 0.21F, 1.0F);
        context.method_51739(class_1921.method_62277(LOGO), 0, 0, width, height, class_3532.method_15340(Math.round(fade * 255.0F), 0, 255) << 24 | 0xEF323D);
        int logoWidth = width / 2;
        context.method_25293(class_1921::method_62277, LOGO, (width - logoWidth) / 2, height / 4, 0.0F, 0.0F, logoWidth, logoWidth / 4, 120, 60, 256, 256, 0xFFFFFFFF);
        method_18103(context, width / 2 - 75, height * 3 / 4, width / 2 + 75, height * 3 / 4 + 10, fade);
    }

    private void method_18103(class_332 context, int minX, int minY, int maxX, int maxY, float opacity) {
        int filled = minX + Math.round((maxX - minX) * field_17770);
        context.method_25294(minX, minY, filled, maxY, Math.round(opacity * 255.0F) << 24 | 0xFFFFFF);
    }

    // Done once the fade that follows loading has ended.
    public boolean isDone() { return field_17771 >= 0L && class_156.method_658() - field_17771 >= 2000L; }
}
