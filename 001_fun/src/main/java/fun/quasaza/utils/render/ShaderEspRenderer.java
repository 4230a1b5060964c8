/*
 * Collects the posed models of chosen living entities during the world render and turns them into
 * a mask once per frame. beginWorldFrame drops leftovers, captureLiving appends each qualifying
 * entity's geometry to one shared buffer set, and renderInWorld draws that buffer into the mask
 * and hands mask and main framebuffer to ShaderPlayerRenderer. The buffer set, allocator, mask and
 * count are static and shared, and nothing here synchronises them, so the calls depend on that
 * per-frame order.
 */
package fun.quasaza.utils.render;

import fun.quasaza.systems.modules.modules.visual.ShaderPlayer;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10042;
import net.minecraft.class_10055;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_276;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3887;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_6367;
import net.minecraft.class_9799;

/**
 * Feeds ShaderPlayerRenderer. While entities draw, each target's posed model (with its features)
 * is written into a private buffer; at the end of the world pass the buffer is drawn into a mask
 * framebuffer and the effect is composited from that mask onto the main framebuffer.
 */
public final class ShaderEspRenderer {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final class_9799 ALLOCATOR = new class_9799(0x100000);
    /**
     * Immediate buffer set over ALLOCATOR; discard() replaces it instead of drawing it, so
     * geometry written before a discard never reaches the mask.
     */
    private static class_4597.class_4598 captures = class_4597.method_22991(ALLOCATOR);
    /**
     * Kept across frames and rebuilt only when its field_1482 or field_1481 differs from the main
     * framebuffer's; released by reset().
     */
    private static class_6367 mask;
    /**
     * Entities captured since the last draw or discard; zero tells renderInWorld there is nothing
     * to draw.
     */
    static int captured;

    private ShaderEspRenderer() {
    }

    public static void beginWorldFrame(WorldRenderContext context) {
        // Anything still captured was never drawn by renderInWorld, and dropping it keeps an
        // earlier frame's models out of this frame's mask.
        if (captured > 0) discard();
    }

    /**
     * Called just before a living entity's model draw, with the matrices of that draw. Entities
     * outside the chosen targets or farther than the distance setting are skipped.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void captureLiving(class_10042 state, class_4587 matrices, class_583<?> model, List<?> features, class_2960 texture) {
        ShaderPlayer module = ShaderPlayer.active();
        class_310 client = class_310.method_1551();
        if (module == null || state == null || matrices == null || model == null || texture == null || client.field_1724 == null || client.field_1773 == null) return;
        boolean player = state instanceof class_10055;
        boolean self = player && ((class_10055) state).field_53528 == client.field_1724.method_5628();
        // The local player follows only module.self(); every other entity follows whether PLAYERS
        // or MOBS is selected, so with self off the local player is skipped even when PLAYERS is
        // selected.
        if (self ? !module.self() : !module.targets.isSelected(player ? ShaderPlayer.PLAYERS : ShaderPlayer.MOBS)) return;
        class_243 camera = client.field_1773.method_19418().method_19326();
        double dx = state.field_53325 - camera.field_1352;
        double dy = state.field_53326 - camera.field_1351;
        double dz = state.field_53327 - camera.field_1350;
        // Comparing squared distances avoids a square root; an entity exactly at the limit is
        // still captured.
        if (dx * dx + dy * dy + dz * dz > module.distanceSquared()) return;

        // The model is written into captures under a render layer built from its texture, with the
        // FULL_BRIGHT and -1 arguments; the vertices stay in ALLOCATOR-backed buffers until
        // renderInWorld.
        model.method_62100(matrices, captures.getBuffer(class_1921.method_23578(texture)), FULL_BRIGHT, class_4608.field_21444, -1);
        // Feature layers draw with the same matrices and buffer set, so their geometry joins the
        // mask; every element must be a class_3887, and a null list skips them.
        if (features != null) {
            for (Object feature : features) {
                ((class_3887) feature).method_4199(matrices, captures, FULL_BRIGHT, state, state.field_53447, state.field_53448);
            }
        }
        captured++;
    }

    public static void renderInWorld(WorldRenderContext context) {
        ShaderPlayer module = ShaderPlayer.active();
        // With no captures nothing is drawn and ShaderPlayerRenderer is not called this frame.
        if (captured == 0) return;
        if (module == null) {
            // The module went off after capturing, so the geometry is dropped rather than drawn.
            discard();
            return;
        }
        class_276 target = class_310.method_1551().method_1522();
        if (mask == null || mask.field_1482 != target.field_1482 || mask.field_1481 != target.field_1481) {
            if (mask != null) mask.method_1238();
            mask = new class_6367(target.field_1482, target.field_1481, false);
        }
        // The mask is reset and bound before captures.method_22993() flushes the buffered
        // geometry, and the main framebuffer is bound again only afterwards, so the models land in
        // the mask rather than on screen.
        mask.method_1236(0.0F, 0.0F, 0.0F, 0.0F);
        mask.method_1230();
        mask.method_1235(true);
        captures.method_22993();
        // Unlike discard(), the buffer set is reused; only the allocator is cleared and the count
        // reset for the next frame.
        ALLOCATOR.method_60809();
        captured = 0;
        target.method_1235(true);
        ShaderPlayerRenderer.render(mask, target, module.settings());
    }

    public static void reset() {
        // After reset the mask is gone, and the next renderInWorld with captures creates a new
        // one.
        discard();
        if (mask != null) {
            mask.method_1238();
            mask = null;
        }
    }

    /**
     * Drops captured geometry without drawing it: the allocator is cleared and a fresh buffer set
     * replaces the old one.
     */
    private static void discard() {
        ALLOCATOR.method_60809();
        captures = class_4597.method_22991(ALLOCATOR);
        captured = 0;
    }
}
