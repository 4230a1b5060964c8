/*
 * Rewrites the label passed to method_3926 to show a totem loss count while TotemTracker is
 * enabled with its nametagSuffix option. The label's plain text is looked up through
 * getLossCountFromText, and only a positive count changes anything. The result is the label
 * followed by a separately formatted separator and a minus-prefixed count.
 */
package fun.quasaza.mixins.minecraft.client.render.entity;

import fun.quasaza.systems.modules.modules.visual.TotemTracker;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_897.class)
public class EntityRendererMixin {

    @ModifyVariable(
            method = "method_3926(Lnet/minecraft/class_10017;Lnet/minecraft/class_2561;Lnet/minecraft/class_4587;Lnet/minecraft/class_4597;I)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private class_2561 enough$appendTotemSuffix(class_2561 original) {
        TotemTracker tracker = TotemTracker.getInstance();
        if (tracker == null || !tracker.isEnabled() || !tracker.nametagSuffix.get()) return original;

        // A null label is handed back untouched so getString is never called on it.
        if (original == null) return original;

        String displayed = original.getString();
        int count = tracker.getLossCountFromText(displayed);
        // Zero or negative counts leave the label unchanged, so players with no recorded losses
        // get no suffix.
        if (count <= 0) return original;

        // The suffix goes onto the result of method_27661 rather than onto original; for a count
        // of 3 the visible text becomes the label, then " | ", then "-3".
        class_5250 decorated = original.method_27661();
        decorated.method_10852(class_2561.method_43470(" | ").method_27692(class_124.field_1080));
        decorated.method_10852(class_2561.method_43470("-" + count).method_27692(class_124.field_1061));
        return decorated;
    }
}
