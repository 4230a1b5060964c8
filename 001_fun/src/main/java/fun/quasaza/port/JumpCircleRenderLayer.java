/*
 * Builds one render layer when the class loads, drawing with the jump circle shader program from
 * the enoughfx namespace, and keeps it in a static field. invoke lets callers force that loading
 * early and fail loudly if the layer is missing; both getters hand out the same instance.
 */
package fun.quasaza.port;

import net.minecraft.class_10149;
import net.minecraft.class_10156;
import net.minecraft.class_1921;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_4668;

public final class JumpCircleRenderLayer {
    /**
     * The shader key uses class_290.field_1577, the same vertex format passed to the layer below.
     */
    private static final class_10156 SHADER_KEY = new class_10156(class_2960.method_60655("enoughfx", "core/jump_circle"), class_290.field_1577, class_10149.field_53930);
    private static final class_4668.class_5942 PROGRAM = new class_4668.class_5942(SHADER_KEY);
    /**
     * The buffer size argument is 256 * 1024 = 262144; the program built above is attached to the
     * layer's state builder.
     */
    private static final class_1921 RENDER_LAYER = class_1921.method_24049(
            "ported/jump_circle_lens",
            class_290.field_1577,
            class_293.class_5596.field_27382,
            256 * 1024,
            false,
            true,
            class_1921.class_4688.method_23598()
                    .method_34578(PROGRAM)
                    .method_23615(class_4668.field_21366)
                    .method_23603(class_4668.field_21345)
                    .method_23604(class_4668.field_21348)
                    .method_23616(class_4668.field_21350)
                    .method_23617(false)
    );

    private JumpCircleRenderLayer() {
    }

    /**
     * Reading RENDER_LAYER triggers static initialization, so an exception while building it
     * surfaces here as a class initialization error; the explicit exception covers only a null
     * result.
     */
    public static void invoke() {
        if (RENDER_LAYER == null) {
            throw new IllegalStateException("JumpCircle shader registry failed");
        }
    }

    public static class_1921 getRENDER_LAYER() {
        return RENDER_LAYER;
    }

    /**
     * Returns the very same layer as getRENDER_LAYER.
     */
    public static class_1921 getRENDER_LAYER2() {
        return RENDER_LAYER;
    }
}
