// Stand-in for the Fabric loader's Environment: only the members this project calls.
package net.fabricmc.api;

public @interface Environment {
}
