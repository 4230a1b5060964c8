// Stand-in for Fabric API's ResourceManagerHelper: only the members this project calls.
package net.fabricmc.fabric.api.resource;

public class ResourceManagerHelper {
}
