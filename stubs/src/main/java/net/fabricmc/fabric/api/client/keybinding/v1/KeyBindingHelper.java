// Stand-in for Fabric API's KeyBindingHelper: only the members this project calls.
package net.fabricmc.fabric.api.client.keybinding.v1;

public class KeyBindingHelper {
}
