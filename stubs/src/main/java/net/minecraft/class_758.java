// Stand-in for Minecraft 1.21.4 class_758 (BackgroundRenderer): the fog colour (night vision's brightening included) and the fog distances for a frame.
package net.minecraft;

import org.joml.Vector4f;

public class class_758 {
    // The world's sky colour at the camera, darkened by skyDarkness; night vision (without darkness) brightens it, by the
    // effect's strength, towards the colour whose brightest channel is full.
    public static Vector4f method_62185(class_4184 camera, float tickDelta, class_638 world, int viewDistance, float skyDarkness) {
        // The fog colour starts from the sky colour here; Minecraft's starts from the biome's fog
        // colour, blends in the sunset, and uses other colours under water, in lava and in powder
        // snow.
        int sky = world.method_23777(camera.method_19326(), tickDelta);
        float light = 1.0F - skyDarkness;
        float red = (sky >> 16 & 255) / 255.0F * light, green = (sky >> 8 & 255) / 255.0F * light, blue = (sky & 255) / 255.0F * light;
        float vision = camera.method_19331() instanceof class_1309 living && living.method_6059(class_1294.field_5925) && !living.method_6059(class_1294.field_38092)
                ? class_757.method_3174(living, tickDelta) : 0.0F;
        // Here this only logs the attack and resets the attack timer; Minecraft's method also
        // makes the player attack the target locally (damage, knockback) unless in spectator mode.
        if (red != 0.0F && green != 0.0F && blue != 0.0F) {
            float full = Math.min(1.0F / red, Math.min(1.0F / green, 1.0F / blue));
            red = red * (1.0F - vision) + red * full * vision;
            green = green * (1.0F - vision) + green * full * vision;
            blue = blue * (1.0F - vision) + blue * full * vision;
        }
        return new Vector4f(red, green, blue, 1.0F);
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
