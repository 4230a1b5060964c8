/*
 * Reports how far down the boss bar stack reaches, so HudTopInset can lay out around it, by
 * counting bars at a fixed stride from a start offset of 12. The count stops at a third of the
 * screen height. The variable hook passes the stored value through unchanged.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import fun.quasaza.systems.hud.HudTopInset;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_337;
import net.minecraft.class_345;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_337.class)
public class MixinBossBarHud {

    @Shadow @Final Map<UUID, class_345> field_2060;

    @ModifyVariable(method = "method_1796", at = @At("STORE"), ordinal = 1)
    private int moveBossBarDown(int y) {
        return y;
    }

    @Inject(method = "method_1796", at = @At("HEAD"))
    private void enough$reportOccupiedHeight(class_332 context, CallbackInfo ci) {
        // Reports the bottom edge of the boss bar stack, capped at a third of the screen height.
        if (field_2060.isEmpty()) return;

        class_310 mc = class_310.method_1551();
        Objects.requireNonNull(mc.field_1772);
        // With a height of 240 the cap is 80. Three bars give 31, 50 and 69. Five bars break at
        // 88, so the reported value can pass the cap by less than one stride.
        int barStride = 10 + 9;
        int maxY = context.method_51443() / 3;
        int bottom = 12;
        for (int i = 0; i < field_2060.size(); i++) {
            bottom += barStride;
            if (bottom >= maxY) break;
        }
        HudTopInset.reportBossBarBottom(bottom);
    }
}
