// Stand-in for Minecraft 1.21.4 class_9801 (BuiltBuffer, intermediary name): only the members this project calls.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_9801 {
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private final int vertexCount;
    public final boolean textured;
    private final String name;

    public class_9801(class_293.class_5596 drawMode, class_293 format, int vertexCount, boolean textured, String name) {
        this.drawMode = drawMode;
        this.format = format;
        this.vertexCount = vertexCount;
        this.textured = textured;
        this.name = name;
    }

    // What is drawn: the render layer, or for a direct draw the shader set at drawing, and how many vertices.
    @Override
    public String toString() { return (name != null ? name : RenderSystem.getShaderName()) + " " + vertexCount + " vertices"; }
}
