// Stand-in for Fabric API's SimpleSynchronousResourceReloadListener: only the members this project calls.
package net.fabricmc.fabric.api.resource;

public interface SimpleSynchronousResourceReloadListener {
}
