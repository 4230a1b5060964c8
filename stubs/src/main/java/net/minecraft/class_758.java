// Stand-in for Minecraft 1.21.4 class_758 (BackgroundRenderer): the fog colour and the fog distances for a frame.
package net.minecraft;

import org.joml.Vector4f;

public class class_758 {
    // The world's sky colour at the camera, darkened by skyDarkness.
    public static Vector4f method_62185(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
        int sky = world.method_23777(camera.method_19326(), tickDelta);
        float light = 1.0F - skyDarkness;
        return new Vector4f((sky >> 16 & 255) / 255.0F * light, (sky >> 8 & 255) / 255.0F * light, (sky & 255) / 255.0F * light, 1.0F);
    }

    public static class_9958 method_3211(class_4184 camera, class_4596 fogType, Vector4f color, float viewDistance, boolean thickenFog, float tickDelta) {
        float start, end;
        if (thickenFog) {
            start = viewDistance * 0.05F;
            end = Math.min(viewDistance, 192.0F) * 0.5F;
        } else if (fogType == class_4596.field_20945) {
            start = 0.0F;
            end = viewDistance;
        } else {
            start = viewDistance - Math.max(4.0F, Math.min(64.0F, viewDistance / 10.0F));
            end = viewDistance;
        }
        return new class_9958(start, end, class_6854.field_36351, color.x, color.y, color.z, color.w);
    }

    public enum class_4596 {
        field_20945, field_20946
    }
}
