/*
 * Contract for something bound to a shader surface, exposing a string and a boolean check.
 */
package fun.quasaza.port;

public interface ShaderBinding {
    ShaderSurface getESP();

    String resolve();

    boolean check();
}
