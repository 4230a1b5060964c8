/*
 * Routes the local player's attacks, item use and slot clicks in class_636 to several modules. For
 * an attack, AttackEffect always sees the target first, and FakePlayer.handleLocalAttack may then
 * cancel it. Only if it does not are PvPSave, CombatSoundService, TargetESP and, for class_1657
 * targets, HealthIndicator told about the attack. Item use is passed to TrapTimer, and slot clicks
 * are cancelled when LockSlot reports the slot involved as locked.
 */
package fun.quasaza.mixins.minecraft.client.network;

import fun.quasaza.systems.modules.modules.utils.FakePlayer;
import fun.quasaza.systems.modules.modules.utils.LockSlot;
import fun.quasaza.systems.modules.modules.utils.PvPSave;
import fun.quasaza.systems.modules.modules.utils.TrapTimer;
import fun.quasaza.systems.modules.modules.visual.AttackEffect;
import fun.quasaza.systems.modules.modules.visual.HealthIndicator;
import fun.quasaza.systems.modules.modules.visual.TargetESP;
import fun.quasaza.utils.sound.CombatSoundService;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1713;
import net.minecraft.class_1735;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_636.class)
public class ClientPlayerInteractionManagerMixin {
    @Inject(method = "method_2918", at = @At("HEAD"), cancellable = true)
    private void enough$recordPlayerAttack(class_1657 player, class_1297 target, CallbackInfo ci) {
        AttackEffect.onAttack(target);

        // When FakePlayer takes the hit, returning right after cancel keeps the later recorders
        // from counting an attack whose remaining method_2918 body never runs.
        if (FakePlayer.handleLocalAttack(target)) {
            ci.cancel();
            return;
        }

        PvPSave.recordAttack(target);
        CombatSoundService.recordAttackTarget(target);
        TargetESP.onAttackAttempt(target);

        if (target instanceof class_1657 victim) {
            HealthIndicator indicator = HealthIndicator.getInstance();
            if (indicator != null) {
                indicator.recordAttack(victim);
            }
        }
    }

    @Inject(method = "method_2919", at = @At("HEAD"))
    private void enough$onInteractItem(class_1657 player, class_1268 hand, CallbackInfoReturnable<class_1269> cir) {
        // The hook is injected at the head without cancelling, so TrapTimer sees every use attempt
        // whether or not vanilla handling succeeds.
        TrapTimer trapTimer = TrapTimer.getInstance();
        if (trapTimer != null) {
            trapTimer.onItemUse(player, hand);
        }
    }

    @Inject(method = "method_2906", at = @At("HEAD"), cancellable = true)
    private void onClickSlot(int syncId, int slotId, int button, class_1713 actionType, class_1657 player, CallbackInfo ci) {
        LockSlot module = LockSlot.getInstance();
        if (module == null || !module.isEnabled() || player.field_7512 == null) return;

        // Hotbar swap: the button is the hotbar slot being swapped
        if (actionType == class_1713.field_7791 && module.isLocked(button)) {
            ci.cancel();
            return;
        }

        // The bounds check keeps method_7611 from being asked for an id outside field_7761, such
        // as a negative slot id. A getTruePlayerSlotIndex result of -1 never blocks the click.
        if (slotId >= 0 && slotId < player.field_7512.field_7761.size()) {
            class_1735 slot = player.field_7512.method_7611(slotId);
            int trueIndex = module.getTruePlayerSlotIndex(slot);
            if (trueIndex != -1 && module.isLocked(trueIndex)) {
                ci.cancel();
            }
        }
    }
}
