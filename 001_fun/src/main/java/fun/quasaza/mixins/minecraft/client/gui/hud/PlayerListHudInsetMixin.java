/*
 * Computes, each time method_1919 starts, how far down the screen the player list drawing reaches
 * and passes that y value to HudTopInset.reportPlayerListBottom. It takes the entry count from the
 * client's method_1562 result and splits the entries into columns of at most 20 rows. It then adds
 * the wrapped line heights of the optional texts field_2153 and field_2154, at 9 units per line.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import fun.quasaza.systems.hud.HudTopInset;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_355;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_355.class)
public abstract class PlayerListHudInsetMixin {
    @Shadow @Final private class_310 field_2155;
    @Shadow @Nullable private class_2561 field_2153;
    @Shadow @Nullable private class_2561 field_2154;

    @Inject(method = "method_1919", at = @At("HEAD"))
    private void enough$reportOccupiedHeight(
        class_332 context,
        int scaledWindowWidth,
        class_269 scoreboard,
        @Nullable class_266 objective,
        CallbackInfo ci
    ) {
        // Without a method_1562 result there is no list to measure, so nothing is reported.
        if (field_2155.method_1562() == null) return;

        int entries = field_2155.method_1562().method_45732().size();
        // With zero entries no report is made.
        if (entries <= 0) return;

        int rows = entries;
        int columns = 1;
        // Adds columns until no column holds more than 20 rows, using ceiling division: for 45
        // entries, 2 columns give 23 rows and 3 columns give 15, so rows ends at 15.
        while (rows > 20) {
            columns++;
            rows = (entries + columns - 1) / columns;
        }

        int wrapWidth = scaledWindowWidth - 50;
        // Starts at 10. The text above adds its wrapped line count times 9 plus 1, each row adds
        // 9, and the text below adds 1 plus its lines times 9.
        float bottom = 10.0f;
        if (field_2153 != null) bottom += field_2155.field_1772.method_1728(field_2153, wrapWidth).size() * 9 + 1;
        bottom += rows * 9;
        if (field_2154 != null) bottom += 1 + field_2155.field_1772.method_1728(field_2154, wrapWidth).size() * 9;

        HudTopInset.reportPlayerListBottom(bottom);
    }
}
