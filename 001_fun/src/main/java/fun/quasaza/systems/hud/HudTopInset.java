package fun.quasaza.systems.hud;

/**
 * Per-frame record of how far down the top of the screen is occupied by boss bars
 * and the player list; reporters accumulate the maximum bottom edge.
 */
public final class HudTopInset {
    private static float bossBarBottom;
    private static float playerListBottom;
    private static float playerListOriginY;
    private static float playerListScale = 1f;

    private HudTopInset() { }

    /**
     * This must run each frame before any report, or a previous frame's maximum lingers. The
     * player list transform is not reset here.
     */
    public static void beginFrame() {
        bossBarBottom = 0f;
        playerListBottom = 0f;
    }

    public static void reportBossBarBottom(float bottom) {
        bossBarBottom = Math.max(bossBarBottom, bottom);
    }

    /** Stores the player list transform used to project values passed to reportPlayerListBottom. */
    public static void setPlayerListTransform(float originY, float scale) {
        playerListOriginY = originY;
        playerListScale = scale;
    }

    /**
     * This restores the identity transform so that later reports are not projected.
     */
    public static void clearPlayerListTransform() {
        playerListOriginY = 0f;
        playerListScale = 1f;
    }

    /** Converts a bottom edge from player list space into screen space. */
    public static void reportPlayerListBottom(float bottomInListSpace) {
        // For example, origin 10, scale 0.5 and bottom 40 give a screen bottom of 30.
        float screenBottom = playerListOriginY + bottomInListSpace * playerListScale;
        playerListBottom = Math.max(playerListBottom, screenBottom);
    }

    public static float occupiedBottom() {
        return Math.max(bossBarBottom, playerListBottom);
    }
}
