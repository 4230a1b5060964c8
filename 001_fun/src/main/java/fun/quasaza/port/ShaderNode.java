/*
 * Node type with no state whose getPreview returns a constant string.
 */
package fun.quasaza.port;

public class ShaderNode {
    public String getPreview() {
        return "";
    }
}
