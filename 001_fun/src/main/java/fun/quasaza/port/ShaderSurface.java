/*
 * The two surfaces a shader can target, as returned by ShaderBinding.getESP.
 */
package fun.quasaza.port;

public enum ShaderSurface {
    ESP,
    TRAILS
}
