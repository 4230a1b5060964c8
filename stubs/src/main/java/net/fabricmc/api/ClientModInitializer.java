// Stand-in for the Fabric loader's ClientModInitializer: only the members this project calls.
package net.fabricmc.api;

public interface ClientModInitializer {
}
