// Stand-in for Minecraft 1.21.4 class_9958 (Fog, intermediary name): only the members this project calls.
package net.minecraft;

public record class_9958(float start, float end, class_6854 shape, float red, float green, float blue, float alpha) {
}
