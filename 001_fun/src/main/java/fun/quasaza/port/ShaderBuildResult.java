/*
 * Result type with no state whose hash method returns a constant string.
 */
package fun.quasaza.port;

public class ShaderBuildResult {
    public String hash() {
        return "";
    }
}
