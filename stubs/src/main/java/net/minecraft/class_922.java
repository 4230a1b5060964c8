// Stand-in for Minecraft 1.21.4 class_922 (intermediary name): only the members this project calls.
package net.minecraft;

public class class_922 {
}
