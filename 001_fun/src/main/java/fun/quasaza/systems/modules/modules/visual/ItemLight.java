/*
 * Draws, in the overlay pass, a glow and an optional label at the screen position of each
 * class_1542 entity near the player. renderOverlay checks the instance and game state and hands
 * off to render. render queries the entities, projects each one a quarter block above its
 * interpolated position through project, fades it by distance and draws it. project maps a world
 * point to ScreenScaleUtil's virtual screen and returns null for points behind the camera.
 */
package fun.quasaza.systems.modules.modules.visual;

import fun.quasaza.mixins.accessors.GameRendererAccessor;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ScreenScaleUtil;

import net.minecraft.class_1297;
import net.minecraft.class_1542;
import net.minecraft.class_1799;
import net.minecraft.class_243;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector4f;

/**
 * A soft glow on screen over every dropped item nearby, optionally with the item's name.
 */
@Register(name = "Item Light", id = "item_light", description = "Подсвечивает выброшенные предметы", category = Category.VISUAL)
public class ItemLight extends Module {
    private static ItemLight INSTANCE;

    public final SliderSetting distance = add(new SliderSetting("Дистанция", "distance", "Дальность подсветки", 24.0, 4.0, 64.0, 1.0));
    public final SliderSetting size = add(new SliderSetting("Размер", "size", "Размер свечения", 14.0, 6.0, 32.0, 1.0));
    public final ColorSetting color = add(new ColorSetting("Цвет", "color", "Цвет свечения", 0xFFFFD27A));
    public final BooleanSetting names = add(new BooleanSetting("Названия", "names", "Подписывать предметы", true));

    public ItemLight() {
        INSTANCE = this;
    }

    public static void renderOverlay(class_332 ctx, float tickDelta) {
        // Every guard runs before render, which relies on mc.field_1773, mc.field_1687 and
        // mc.field_1724 being usable.
        if (INSTANCE == null || !INSTANCE.isEnabled() || !INSTANCE.isInGame() || mc.field_1773 == null) return;
        INSTANCE.render(ctx, tickDelta);
    }

    private void render(class_332 ctx, float tickDelta) {
        class_4184 camera = mc.field_1773.method_19418();
        double range = distance.get();
        float radius = size.get().floatValue();
        int glow = color.get();
        // The query box is the player's box grown by range on each axis, so items near its corners
        // can lie farther away than range. fade clamps those to its minimum.
        for (class_1297 entity : mc.field_1687.method_8333(mc.field_1724, mc.field_1724.method_5829().method_1014(range), candidate -> candidate instanceof class_1542)) {
            class_243 pos = entity.method_30950(tickDelta);
            class_243 screen = project(pos.field_1352, pos.field_1351 + 0.25, pos.field_1350, camera, tickDelta);
            if (screen == null) continue;
            // Nearer items glow brighter: full at the player, a quarter at the edge of the range.
            float fade = 1.0F - 0.75F * (float) Math.min(1.0, Math.sqrt(camera.method_19326().method_1025(pos)) / range);
            // Example: an item 12 blocks from the camera with range 24 gives fade = 1 - 0.75 * 0.5
            // = 0.625.
            float x = (float) screen.field_1352;
            float y = (float) screen.field_1351;
            // A square glow 2 * radius wide, centred on the projected point. Its alpha is the
            // colour's alpha times 0.55 times fade, so at fade 0.625 it is about 0.34 of the
            // colour's alpha.
            RenderUtil.drawShadow(ctx, x - radius, y - radius, radius * 2.0F, radius * 2.0F, radius, radius, RenderUtil.withAlpha(glow, RenderUtil.getAlpha(glow) * 0.55F * fade));
            if (names.get()) {
                class_1799 stack = ((class_1542) entity).method_6983();
                // A stack of more than one item gets its count appended, as in "Name x12".
                String label = stack.method_7947() > 1 ? stack.method_7964().getString() + " x" + stack.method_7947() : stack.method_7964().getString();
                // Centred on the glow by half the text width and placed 10 units above the glow's
                // top edge. The text is white, with fade as its alpha.
                ctx.method_25303(mc.field_1772, label, Math.round(x - mc.field_1772.method_1727(label) / 2.0F), Math.round(y - radius - 10.0F), RenderUtil.withAlpha(0xFFFFFF, fade));
            }
        }
    }

    /**
     * Same camera-space projection as Prediction, in the screen-scaled units this overlay draws in.
     */
    private static class_243 project(double x, double y, double z, class_4184 camera, float tickDelta) {
        class_243 camPos = camera.method_19326();
        // The point is made camera-relative, then rotated by the inverse of the camera rotation so
        // the camera looks down negative z.
        Vector4f pos = new Vector4f((float) (x - camPos.field_1352), (float) (y - camPos.field_1351), (float) (z - camPos.field_1350), 1.0F);
        pos.rotate(new Quaternionf(camera.method_23767()).conjugate());
        // Points on or behind the camera plane get no screen position, and render skips them.
        if (pos.z >= 0) return null;
        double fov = ((GameRendererAccessor) mc.field_1773).invokeGetFov(camera, tickDelta, true);
        // Virtual pixels per unit at depth 1: half the virtual height over tan(fov / 2). With fov
        // 70 and a virtual height of 540 this is 270 / 0.700, about 386.
        float scale = (ScreenScaleUtil.virtualHeight() / 2.0F) / (float) Math.tan(Math.toRadians(fov) / 2.0);
        // Perspective divide by -z. Screen y grows downward, which is why the y term is
        // subtracted.
        return new class_243(ScreenScaleUtil.virtualWidth() / 2.0F + (pos.x / -pos.z) * scale, ScreenScaleUtil.virtualHeight() / 2.0F - (pos.y / -pos.z) * scale, 0.0);
    }
}
