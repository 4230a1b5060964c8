/*
 * Static-only holder exposing captureFrame, which takes a boolean cursor flag.
 */
package fun.quasaza.systems.webpanel;

public final class MinecraftVirtualCamera {
    private MinecraftVirtualCamera() {
    }

    public static void captureFrame(boolean captureCursor) {
    }
}
