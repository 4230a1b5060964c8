/*
 * Holds two public static references that any code can assign and read.
 */
package fun.quasaza.port;

public final class VisualPortRegistry {
    public static AtmoDawnFog atmoDawnFog;
    public static ChinaHat chinaHat;

    private VisualPortRegistry() {
    }
}
