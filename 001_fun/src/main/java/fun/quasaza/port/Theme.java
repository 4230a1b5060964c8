/*
 * List of theme names; getColor returns the current HUD accent color for every constant.
 */
package fun.quasaza.port;

import fun.quasaza.systems.modules.modules.client.CustomTheme;

import java.awt.Color;

public enum Theme {
    PORTED,
    CUSTOM,
    ASTOLFO_RAINBOW,
    LAGUNE_RAINBOW,
    HALF_RAINBOW,
    AURORA_RAINBOW,
    NEON_RAINBOW,
    BLOSSOM_RAINBOW,
    ABYSS_RAINBOW,
    SUNSET_RAINBOW,
    GLACIER_RAINBOW,
    CHROMA_RAINBOW,
    DREAM_RAINBOW,
    TOXIC_RAINBOW;

    public Color getColor() {
        // The true flag keeps the accent int's alpha byte instead of forcing the color opaque.
        return new Color(CustomTheme.hudAccent(), true);
    }
}
