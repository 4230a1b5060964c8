// Stand-in for the Fabric loader's FabricLoader: only the members this project calls.
package net.fabricmc.loader.api;

public class FabricLoader {
}
