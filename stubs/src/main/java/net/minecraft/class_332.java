// Stand-in for Minecraft 1.21.4 class_332 (DrawContext): draws nothing; text goes to the text renderer, which keeps the drawn strings, a drawn item is kept there as its id in brackets, the fills are kept (corner and colour), and a drawn texture is named in the client's drawn list; its scissor stack is set in GL.
package net.minecraft;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Function;

public class class_332 {
    private static final int FULL_BRIGHT = 15728880;
    private final class_310 client;
    private final class_4587 matrices = new class_4587();
    private final class_4597.class_4598 vertexConsumers;

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    public class_4587 method_51448() { return matrices; }

    public int method_51421() { return client.method_22683().method_4486(); }

    public int method_51443() { return client.method_22683().method_4502(); }

    /**
     * Does nothing here; in Minecraft this flushes the buffered vertices to the screen.
     */
    public void method_51452() {}

    // The fills, as x1, y1 and colour, for the container screen and the hotbar to name a slot's tint.
    final List<int[]> fills = new ArrayList<>();

    public void method_25294(int x1, int y1, int x2, int y2, int color) { fills.add(new int[]{x1, y1, color}); }

    /**
     * Keeps nothing here, unlike method_25294, so a fill given a z never reaches the fills list;
     * in Minecraft the plain fill calls this one with z 0, and both draw.
     */
    public void method_51737(int x1, int y1, int x2, int y2, int z, int color) {}

    public void method_51739(class_1921 layer, int x1, int y1, int x2, int y2, int color) {}

    // The scissor stack: each box is cut to the one under it and set in GL in framebuffer pixels (y from the bottom).
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public void method_44379(int x1, int y1, int x2, int y2) {
        int[] parent = scissors.peek();
        int[] box = parent == null ? new int[]{x1, y1, x2, y2}
                : new int[]{Math.max(x1, parent[0]), Math.max(y1, parent[1]), Math.min(x2, parent[2]), Math.min(y2, parent[3])};
        scissors.push(box);
        scissor(box);
    }

    public void method_44380() {
        scissors.pop();
        if (scissors.isEmpty()) GlStateManager._disableScissorTest();
        else scissor(scissors.peek());
    }

    private void scissor(int[] box) {
        class_1041 window = client.method_22683();
        double scale = window.method_4495();
        GlStateManager._enableScissorTest();
        GlStateManager._scissorBox((int) (box[0] * scale), (int) (window.method_4506() - box[3] * scale),
                Math.max(0, (int) ((box[2] - box[0]) * scale)), Math.max(0, (int) ((box[3] - box[1]) * scale)));
    }

    public void method_25302(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) { texture(texture); }

    public void method_25293(Function<class_2960, class_1921> layers, class_2960 texture, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight, int color) { texture(texture); }

    // Named once a frame, as the texture of a textured buffer is.
    private void texture(class_2960 texture) { if (!client.drawn.contains("texture " + texture)) client.drawn.add("texture " + texture); }

    /**
     * Empty here, so a sprite is not named in the drawn list the way a texture is.
     */
    public void method_52710(Function<class_2960, class_1921> layers, class_1058 sprite, int x, int y, int width, int height, int color) {}

    public void method_51427(class_1799 stack, int x, int y) { item(stack); }

    public void method_51423(class_1309 entity, class_1799 stack, int x, int y, int seed) { item(stack); }

    private void item(class_1799 stack) { if (!stack.method_7960()) client.field_1772.drawnText().add("[" + stack.method_7909() + "]"); }

    /**
     * Empty here; Minecraft draws the stack count and durability bar over the slot.
     */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {}

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return textRenderer.method_27521(text, x, y, color, shadow, matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33993, 0, FULL_BRIGHT);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return textRenderer.method_22942(text, x, y, color, shadow, matrices.method_23760().method_23761(), vertexConsumers, class_327.class_6415.field_33993, 0, FULL_BRIGHT);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return method_51430(textRenderer, text.method_30937(), x, y, color, shadow);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return method_51433(textRenderer, text, x, y, color, true);
    }

    public int method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        return method_51430(textRenderer, text, x, y, color, true);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        return method_51439(textRenderer, text, x, y, color, true);
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX - textRenderer.method_1727(text) / 2, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        class_5481 ordered = text.method_30937();
        method_35720(textRenderer, ordered, centerX - textRenderer.method_30880(ordered) / 2, y, color);
    }

    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        method_35720(textRenderer, text, centerX - textRenderer.method_30880(text) / 2, y, color);
    }
}
