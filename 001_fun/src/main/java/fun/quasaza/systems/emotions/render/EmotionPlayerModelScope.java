/*
 * Temporarily changes twelve class_591 parts and puts them back. One snapshot records each part's
 * field_3665 flag before clearing it, and the other records the class_5603 from method_32084 for
 * method_32085 to reapply. Both snapshots share the model reference, which is dropped only after
 * both are restored. Starting a snapshot first restores any pending one of the same kind, so
 * calling it twice never records already-changed values as the originals.
 */
package fun.quasaza.systems.emotions.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;

@Environment(EnvType.CLIENT)
public final class EmotionPlayerModelScope {
    private class_591 model;
    private boolean[] visibility;
    private class_5603[] transforms;

    /**
     * Checks only six of the twelve parts listed by parts; the other six may have any field_3665
     * value.
     */
    public static boolean hasCompleteBase(class_591 model) {
        return model.field_3398.field_3665
            && model.field_3391.field_3665
            && model.field_3401.field_3665
            && model.field_27433.field_3665
            && model.field_3392.field_3665
            && model.field_3397.field_3665;
    }

    public void hideBase(class_591 playerModel) {
        restoreVisibility();
        model = playerModel;
        class_630[] parts = parts(playerModel);
        visibility = new boolean[parts.length];
        for (int i = 0; i < parts.length; i++) {
            visibility[i] = parts[i].field_3665;
            parts[i].field_3665 = false;
        }
    }

    public void captureTransforms(class_591 playerModel) {
        restoreTransforms();
        model = playerModel;
        class_630[] parts = parts(playerModel);
        transforms = new class_5603[parts.length];
        for (int i = 0; i < parts.length; i++) transforms[i] = parts[i].method_32084();
    }

    public void restoreVisibility() {
        if (model == null || visibility == null) return;
        class_630[] parts = parts(model);
        // The loop is bounded by both lengths, so a shorter snapshot leaves the remaining parts
        // untouched.
        for (int i = 0; i < parts.length && i < visibility.length; i++) {
            parts[i].field_3665 = visibility[i];
        }
        visibility = null;
        clearModelIfIdle();
    }

    public void restoreTransforms() {
        if (model == null || transforms == null) return;
        class_630[] parts = parts(model);
        for (int i = 0; i < parts.length && i < transforms.length; i++) {
            parts[i].method_32085(transforms[i]);
        }
        transforms = null;
        clearModelIfIdle();
    }

    /**
     * The model is kept while either snapshot is still pending, because its restore needs it.
     */
    private void clearModelIfIdle() {
        if (visibility == null && transforms == null) model = null;
    }

    /**
     * Returns a new array in a fixed order each time, so index i in a snapshot always refers to
     * the same part.
     */
    private static class_630[] parts(class_591 model) {
        return new class_630[]{model.field_3398, model.field_3394, model.field_3391, model.field_3401, model.field_27433, model.field_3392, model.field_3397, model.field_3483, model.field_3486, model.field_3484, model.field_3479, model.field_3482};
    }
}
