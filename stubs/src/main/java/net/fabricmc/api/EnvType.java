// Stand-in for the Fabric loader's EnvType: only the members this project calls.
package net.fabricmc.api;

public enum EnvType {
}
