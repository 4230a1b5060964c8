// Stand-in for Fabric API's WorldRenderContext: only the members this project calls.
package net.fabricmc.fabric.api.client.rendering.v1;

public interface WorldRenderContext {
}
