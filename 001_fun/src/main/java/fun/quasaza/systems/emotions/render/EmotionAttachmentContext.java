/*
 * Keeps a per-thread pose so hand attachments can follow the skinned lower arm bones. begin stores
 * the state, beginHand repositions an arm part for one hand and returns a scope that undoes the
 * change, and clear drops the state. Calls are expected in that order on the same thread.
 */
package fun.quasaza.systems.emotions.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1306;
import net.minecraft.class_5603;
import net.minecraft.class_591;
import net.minecraft.class_630;

import org.joml.Matrix4f;

/** Holds the current pose per thread so hand attachments can follow the skinned arm bones. */
@Environment(EnvType.CLIENT)
public final class EmotionAttachmentContext {
    /**
     * The ThreadLocal keeps states on different threads apart, so begin on one thread never
     * affects beginHand on another.
     */
    private static final ThreadLocal<State> CURRENT = new ThreadLocal<>();

    private EmotionAttachmentContext() {}

    public static void begin(
        class_591 model,
        BobjRig.Pose pose,
        class_5603 rightArmBase,
        class_5603 leftArmBase
    ) {
        // A null model or pose clears the state, so any later beginHand returns null until the
        // next valid begin.
        if (model == null || pose == null) {
            CURRENT.remove();
            return;
        }
        CURRENT.set(new State(model, pose, rightArmBase, leftArmBase));
    }

    public static HandScope beginHand(class_591 model, class_1306 arm) {
        State state = CURRENT.get();
        // Returning null for a different model means a caller can skip attachment logic without
        // touching any part.
        if (state == null || state.model != model) return null;

        // field_6182 selects field_27433 and the bone "low_left_arm"; any other value selects
        // field_3401 and "low_right_arm".
        class_630 part = arm == class_1306.field_6182 ? model.field_27433 : model.field_3401;
        String boneName = arm == class_1306.field_6182 ? "low_left_arm" : "low_right_arm";
        Matrix4f skinning = state.pose.skinningMatrix(boneName).orElse(null);
        if (skinning == null) return null;

        // The part is reset to the stored base before skinning, so the offset that
        // applySkinningToPart reads comes from that base rather than from whatever the part held.
        // The original snapshot lets the returned scope undo both steps.
        class_5603 original = part.method_32084();
        class_5603 base = arm == class_1306.field_6182 ? state.leftArmBase : state.rightArmBase;
        part.method_32085(base);
        BobjSpace.applySkinningToPart(skinning, part);
        return new HandScope(part, original);
    }

    public static void clear() {
        CURRENT.remove();
    }

    private record State(
        class_591 model,
        BobjRig.Pose pose,
        class_5603 rightArmBase,
        class_5603 leftArmBase
    ) {}

    /**
     * restore puts back the snapshot once, then nulls its fields, so later calls do nothing.
     */
    public static final class HandScope {
        private class_630 part;
        private class_5603 original;

        private HandScope(class_630 part, class_5603 original) {
            this.part = part;
            this.original = original;
        }

        public void restore() {
            if (part == null || original == null) return;
            part.method_32085(original);
            part = null;
            original = null;
        }
    }
}
