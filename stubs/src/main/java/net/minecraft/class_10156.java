// Stand-in for Minecraft 1.21.4 class_10156 (ShaderProgramKey, intermediary name): only the members this project calls.
package net.minecraft;

public record class_10156(class_2960 configId, class_293 vertexFormat, class_10149 defines) {
}
