/*
 * Immutable description of a shader uniform: display name, uniform name, color or float kind,
 * default values and a float range.
 */
package fun.quasaza.port;

public record ShaderUniformSpec(String name, String uniformName, ShaderUniformSpecState kind, float[] defaults,
                                float defaultFloat, float minimum, float maximum) {
    public enum ShaderUniformSpecState {
        COLOR,
        FLOAT
    }
}
