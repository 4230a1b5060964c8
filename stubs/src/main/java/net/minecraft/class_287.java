// Stand-in for Minecraft 1.21.4 class_287 (BufferBuilder, intermediary name): only the members this project calls; it counts vertices, notes whether they carry texture coordinates, and draws nothing.
package net.minecraft;

public class class_287 implements class_4588 {
    private final class_9799 allocator;
    private final class_293.class_5596 drawMode;
    private final class_293 format;
    private int vertexCount;
    private boolean textured;
    // The render layer drawn, none for a direct draw.
    String name;

    public class_287(class_9799 allocator, class_293.class_5596 drawMode, class_293 format) {
        this.allocator = allocator;
        this.drawMode = drawMode;
        this.format = format;
    }

    @Override public class_4588 method_22912(float x, float y, float z) { vertexCount++; return this; }
    /**
     * Colour and the other setters below, apart from the texture one, drop their values here,
     * whereas Minecraft's BufferBuilder writes them into the vertex.
     */
    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) { return this; }
    @Override public class_4588 method_22913(float u, float v) {
        textured = true;
        return this;
    }
    @Override public class_4588 method_60796(int u, int v) { return this; }
    @Override public class_4588 method_22921(int u, int v) { return this; }
    @Override public class_4588 method_22914(float x, float y, float z) { return this; }

    public class_9801 method_60794() {
        return vertexCount == 0 ? null : new class_9801(drawMode, format, vertexCount, textured, name);
    }

    public class_9801 method_60800() {
        class_9801 built = method_60794();
        if (built == null) throw new IllegalStateException("BufferBuilder was empty");
        return built;
    }
}
