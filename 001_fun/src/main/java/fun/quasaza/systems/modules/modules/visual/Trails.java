/*
 * Records the player's feet position once per tick, only when it has moved, into a deque. In the
 * world pass it draws those points as a vertical ribbon, with the interpolated current position as
 * the newest end. onTick keeps only points from the last length ticks and clears the deque outside
 * the game. renderInWorld emits one quad per segment from the feet up to the height setting, with
 * alpha falling linearly from head to tail.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.RenderUtil;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;

import org.joml.Matrix4f;

/**
 * A ribbon behind the player made of the positions of the last ticks, fading toward its tail. It
 * is drawn in third person only.
 */
@Register(name = "Trails", id = "trails", description = "След за игроком", category = Category.VISUAL)
public class Trails extends Module {
    private static Trails INSTANCE;

    public final SliderSetting length = add(new SliderSetting("Длина", "length", "Сколько тиков держится след", 20.0, 5.0, 60.0, 1.0));
    public final SliderSetting height = add(new SliderSetting("Высота", "height", "Высота ленты", 1.2, 0.1, 2.0, 0.05));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "", 0xFF68D8FF));

    /**
     * Newest point first. A point is one tick's feet position, kept for length ticks.
     */
    final Deque<Point> points = new ArrayDeque<>();
    /**
     * Counts ticks spent in game. Only differences against stored point ticks are used.
     */
    private int ticks;

    public Trails() {
        INSTANCE = this;
    }

    @Override
    public void onTick() {
        if (!isInGame()) {
            points.clear();
            return;
        }
        // ticks advances before the new point is stored and before expiry is checked. With length
        // 20, a point stamped 100 is dropped on tick 120, because 120 - 100 >= 20.
        ticks++;
        class_243 pos = mc.field_1724.method_19538();
        // A point is added only when the position moved more than 0.01 blocks (squared distance
        // 1.0E-4), so standing still adds nothing and the trail shrinks away.
        if (points.isEmpty() || points.peekFirst().pos.method_1025(pos) > 1.0E-4) points.addFirst(new Point(pos, ticks));
        while (!points.isEmpty() && ticks - points.peekLast().tick >= length.get()) points.removeLast();
    }

    @Override
    protected void onDisable() {
        points.clear();
    }

    public static void renderInWorld(WorldRenderContext context) {
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame() || INSTANCE.points.isEmpty()) return;
        if (context.matrixStack() == null || context.camera() == null || mc.field_1690.method_31044().method_31034()) return;
        float delta = context.tickCounter() == null ? 1.0F : context.tickCounter().method_60637(true);
        class_243 cam = context.camera().method_19326();
        List<class_243> path = new ArrayList<>();
        // The interpolated current position leads the path, so the ribbon reaches the player
        // between ticks.
        path.add(mc.field_1724.method_30950(delta));
        for (Point point : INSTANCE.points) path.add(point.pos);
        // A segment needs at least two path entries. Since points was checked as non-empty above,
        // this guard does not trigger in practice.
        if (path.size() < 2) return;
        float h = INSTANCE.height.get().floatValue();
        int base = INSTANCE.color.get();
        float alpha = RenderUtil.getAlpha(base) * 0.6F;
        // This is the stack's current top, not a pushed copy. Camera-relative coordinates come
        // from subtracting cam from each point below.
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();
        WorldCubes.begin();
        class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1576);
        for (int i = 0; i < path.size() - 1; i++) {
            class_243 a = path.get(i).method_1020(cam);
            class_243 b = path.get(i + 1).method_1020(cam);
            // Alpha falls linearly along the path. With 5 path points and a starting alpha of 0.6,
            // segment 0 runs from 0.6 to 0.45, and the last segment ends at 0.
            int ca = RenderUtil.withAlpha(base, alpha * (1.0F - i / (float) (path.size() - 1)));
            int cb = RenderUtil.withAlpha(base, alpha * (1.0F - (i + 1) / (float) (path.size() - 1)));
            // Each segment is one quad: a's foot, a's top, b's top, then b's foot.
            buffer.method_22918(matrix, (float) a.field_1352, (float) a.field_1351, (float) a.field_1350).method_39415(ca);
            buffer.method_22918(matrix, (float) a.field_1352, (float) a.field_1351 + h, (float) a.field_1350).method_39415(ca);
            buffer.method_22918(matrix, (float) b.field_1352, (float) b.field_1351 + h, (float) b.field_1350).method_39415(cb);
            buffer.method_22918(matrix, (float) b.field_1352, (float) b.field_1351, (float) b.field_1350).method_39415(cb);
        }
        class_286.method_43433(buffer.method_60800());
        WorldCubes.end();
    }

    /**
     * A deque entry pairs a position with the value of ticks when it was stored.
     */
    record Point(class_243 pos, int tick) {
    }
}
