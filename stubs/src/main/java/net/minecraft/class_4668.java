// Stand-in for Minecraft 1.21.4 class_4668 (RenderPhase, intermediary name): only the members this project calls; phases are named values; as their layer draws, a shader phase sets the program and a texture phase the shader texture.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

public class class_4668 {
    public static final class_4668 field_21345 = new class_4668("field_21345");
    public static final class_4668 field_21346 = new class_4668("field_21346");
    public static final class_4668 field_21348 = new class_4668("field_21348");
    public static final class_4668 field_21350 = new class_4668("field_21350");
    public static final class_4668 field_21366 = new class_4668("field_21366");
    public static final class_4668 field_21367 = new class_4668("field_21367");
    public static final class_4668 field_21370 = new class_4668("field_21370");
    public static final class_5942 field_29442 = new class_5942(class_10142.field_53876);
    public static final class_5942 field_53128 = new class_5942(class_10142.field_53880);

    protected final String name;

    public class_4668(String name) { this.name = name; }

    /**
     * Does nothing here; Minecraft's phases set render state such as blending, depth test or
     * culling as their layer starts drawing.
     */
    public void method_23516() {}

    @Override
    public String toString() { return name; }

    public static class class_4683 extends class_4668 {
        private final class_2960 id;
        private final class_9851 triState;
        private final boolean mipmap;

        public class_4683(class_2960 id, class_9851 triState, boolean mipmap) {
            super("texture");
            this.id = id;
            this.triState = triState;
            this.mipmap = mipmap;
        }

        @Override
        public void method_23516() { RenderSystem.setShaderTexture(0, id); }
    }

    public static class class_5942 extends class_4668 {
        private final class_10156 key;

        public class_5942(class_10156 key) {
            super("shader");
            this.key = key;
        }

        // The layer's program is set (loaded through the shader loader) when it draws.
        @Override
        public void method_23516() { RenderSystem.setShader(key); }
    }
}
