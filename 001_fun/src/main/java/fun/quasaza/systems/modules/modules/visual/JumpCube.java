/*
 * Keeps a list of jump positions with start times and draws a cube for each one in the world pass
 * for 900 ms. onPlayerJump appends to the list and onDisable empties it. renderInWorld first drops
 * expired entries, then draws the rest into one shared buffer between WorldCubes.begin and
 * WorldCubes.end.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.utils.render.RenderUtil;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * A cube that rises, grows, turns and fades where the player jumped. ModuleManager drops this
 * module, so while it can never be enabled both hooks do nothing.
 */
@Register(name = "Jump Cube", id = "jump_cube", description = "Куб на месте прыжка", category = Category.VISUAL)
public class JumpCube extends Module {
    /**
     * Lifetime of one cube. It is used both for expiry and to scale progress from 0 to 1.
     */
    private static final long DURATION_MS = 900L;
    private static JumpCube INSTANCE;

    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "", 0xFF68D8FF));

    private final List<Jump> jumps = new ArrayList<>();

    public JumpCube() {
        INSTANCE = this;
    }

    public static void onPlayerJump() {
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame()) return;
        // Stores the feet position at the moment of the call, not an interpolated one.
        INSTANCE.jumps.add(new Jump(mc.field_1724.method_19538(), System.currentTimeMillis()));
    }

    @Override
    protected void onDisable() {
        jumps.clear();
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || context.matrixStack() == null || context.camera() == null) return;
        long now = System.currentTimeMillis();
        // Expiry happens only here, so entries leave the list only when a frame gets past the
        // guard, or when the module is disabled.
        INSTANCE.jumps.removeIf(jump -> now - jump.start > DURATION_MS);
        if (INSTANCE.jumps.isEmpty()) return;
        class_243 cam = context.camera().method_19326();
        class_4587 matrices = context.matrixStack();
        int base = INSTANCE.color.get();
        WorldCubes.begin();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        for (Jump jump : INSTANCE.jumps) {
            float progress = (now - jump.start) / (float) DURATION_MS;
            // Cubic ease-out. At progress 0.5, eased = 1 - 0.125 = 0.875, so most of the rise,
            // growth and turn happens early.
            float eased = 1.0F - (1.0F - progress) * (1.0F - progress) * (1.0F - progress);
            matrices.method_22903();
            // The translation is relative to the camera. The cube starts 0.25 above the feet and
            // rises up to 0.6 more.
            matrices.method_22904(jump.pos.field_1352 - cam.field_1352, jump.pos.field_1351 + 0.25 + eased * 0.6 - cam.field_1351, jump.pos.field_1350 - cam.field_1350);
            matrices.method_22907(class_7833.field_40716.rotationDegrees(eased * 180.0F));
            // The size argument grows from 0.15 to 0.4 as eased goes from 0 to 1. Alpha falls
            // linearly with progress, from half the colour's alpha down to 0.
            WorldCubes.drawCube(buffer, matrices.method_23760().method_23761(), 0.15F + eased * 0.25F, RenderUtil.withAlpha(base, RenderUtil.getAlpha(base) * 0.5F * (1.0F - progress)));
            // Popping after each cube keeps its translation and rotation from carrying over into
            // the next one.
            matrices.method_22909();
        }
        // All cubes go out in a single draw, and that draw happens before WorldCubes.end.
        class_286.method_43433(buffer.method_60800());
        WorldCubes.end();
    }

    private record Jump(class_243 pos, long start) {
    }
}
