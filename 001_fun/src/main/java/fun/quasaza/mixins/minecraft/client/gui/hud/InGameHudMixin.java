/*
 * Injects into class_329 to reset per-frame render state, replace or decorate the hotbar, and
 * shift bottom HUD elements by a shared inset. It also animates the player list and draws a custom
 * or morphing crosshair. The method_1753 HEAD hook resets frame state and its TAIL hook draws
 * extra overlays, with the hidden-HUD check in between. The hotbar, status-bar and experience
 * hooks all read HudBottomInset.current(), set for the frame by HudBottomInset.beginFrame. The
 * crosshair spring and smoothed cooldown persist across frames in three instance fields.
 */
package fun.quasaza.mixins.minecraft.client.gui.hud;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.hud.CustomHotbarRenderer;
import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.hud.HudBottomInset;
import fun.quasaza.systems.hud.HudTopInset;
import fun.quasaza.systems.modules.api.ModuleManager;
import fun.quasaza.systems.modules.modules.utils.HealingHelper;
import fun.quasaza.systems.modules.modules.utils.LockSlot;
import fun.quasaza.systems.modules.modules.utils.StreamerMode;
import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.systems.modules.modules.visual.Crosshair;
import fun.quasaza.systems.modules.modules.visual.ItemLight;
import fun.quasaza.systems.modules.modules.visual.MaceIndicator;
import fun.quasaza.systems.modules.modules.visual.MouseParticles;
import fun.quasaza.systems.modules.modules.visual.NoRender;
import fun.quasaza.systems.modules.modules.visual.Prediction;
import fun.quasaza.systems.modules.modules.visual.WebPanels;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ShaderHandsRenderer;
import fun.quasaza.utils.render.StencilUtil;

import net.minecraft.class_1799;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_355;
import net.minecraft.class_408;
import net.minecraft.class_8646;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_329.class)
public abstract class InGameHudMixin {
    @Shadow @Final
    private class_310 field_2035;

    @Shadow @Final
    private class_355 field_2015;

    /**
     * Smoothed copy of the attack cooldown progress, eased toward the raw value each crosshair
     * call; starts at 1, the full value.
     */
    @Unique
    private float enough$smoothCooldown = 1f;

    /**
     * Spring position in [0, 1] for the web-panel hover morph; 0 draws the normal crosshair, 1 the
     * closed ring.
     */
    @Unique
    private float enough$webPanelCrosshairMorph = 0f;

    /**
     * Spring velocity paired with the morph field; zeroed when the position hits a bound while
     * still moving outward.
     */
    @Unique
    private float enough$webPanelCrosshairVelocity = 0f;

    /**
     * Runs before the body of method_1753, so every per-frame reset happens before any HUD element
     * of the frame is drawn.
     */
    @Inject(method = "method_1753", at = @At("HEAD"))
    private void enough$beginBlur(class_332 ctx, class_9779 counter, CallbackInfo ci) {
        fun.quasaza.systems.modules.modules.visual.MotionBlur.renderExact();
        fun.quasaza.systems.modules.modules.visual.ColorPlus.renderExact();
        fun.quasaza.utils.render.RenderUtil.beginFrame();
        // The first argument is true only when field_1755 is a class_408; the frame delta is
        // passed so the inset can animate per frame.
        HudBottomInset.beginFrame(field_2035.field_1755 instanceof class_408, RenderUtil.getFrameDelta());
        HudTopInset.beginFrame();
        StencilUtil.resetRenderState();
        // The blur level is copied every frame even when blur is off, so GlassUtil always has the
        // current value before beginFrame or skipFrame.
        fun.quasaza.utils.render.blur.GlassUtil.BLUR_OFFSET =
                fun.quasaza.systems.modules.modules.client.CustomTheme.hudBlurLevel();
        if (fun.quasaza.systems.modules.modules.client.CustomTheme.hudBlurEnabled()) {
            fun.quasaza.utils.render.blur.GlassUtil.beginFrame();
        } else {
            fun.quasaza.utils.render.blur.GlassUtil.skipFrame();
        }
        ShaderHandsRenderer.render(ctx);
    }

    /**
     * Streamer capture runs before the NoRender check, so the objective is still captured when the
     * scoreboard is hidden.
     */
    @Inject(method = "method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V", at = @At("HEAD"), cancellable = true)
    private void onRenderScoreboard(class_332 context, class_266 objective, CallbackInfo ci) {
        StencilUtil.resetRenderState();
        StreamerMode.captureFromScoreboard(objective);
        if (NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled() && NoRender.INSTANCE.scoreboard.get()) {
            ci.cancel();
            return;
        }
    }

    /**
     * Resets stencil state again after the scoreboard, so anything it left set does not leak into
     * later HUD drawing.
     */
    @Inject(method = "method_1757(Lnet/minecraft/class_332;Lnet/minecraft/class_266;)V", at = @At("RETURN"))
    private void enough$resetStateAfterScoreboard(class_332 context, class_266 objective, CallbackInfo ci) {
        StencilUtil.resetRenderState();
    }

    @Inject(method = "method_1746", at = @At("HEAD"), cancellable = true)
    private void onRenderPortal(class_332 context, float nauseaStrength, CallbackInfo ci) {
        if (NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled() && NoRender.INSTANCE.portal.get()) {
            ci.cancel();
        }
    }

    /**
     * Draws lock and item-color overlays on top of the finished hotbar, raised by 200 on the z
     * axis so they sit above the item icons.
     */
    @Inject(method = "method_1759", at = @At("TAIL"))
    private void onRenderHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        StencilUtil.resetRenderState();
        LockSlot module = LockSlot.getInstance();
        class_310 mc = class_310.method_1551();
        int scaledWidth = mc.method_22683().method_4486();
        int scaledHeight = mc.method_22683().method_4502();
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, 0.0F, 200.0F);
        // Nine slots, each 20 wide, starting 88 left of centre. With a scaled width of 320, slot 0
        // is at x=72 and slot 8 at x=232, each covered by a 16x16 box 19 above the bottom.
        for (int slot = 0; slot < 9; slot++) {
            boolean isLocked = false;
            // A locked slot gets only the lock fill and skips the healing and mace tints below.
            if (module != null && module.isEnabled() && module.isLocked(slot)) {
                int x = scaledWidth / 2 - 88 + slot * 20;
                int y = scaledHeight - 19;
                context.method_25294(x, y, x + 16, y + 16, 0x60_FF0000);
                isLocked = true;
            }
            if (!isLocked && mc.field_1724 != null) {
                class_1799 stack = mc.field_1724.method_31548().method_5438(slot);
                if (stack != null && !stack.method_7960()) {
                    int x = scaledWidth / 2 - 88 + slot * 20;
                    int y = scaledHeight - 19;
                    HealingHelper healingHelper = HealingHelper.getInstance();
                    if (healingHelper != null && healingHelper.isEnabled()) {
                        int color = healingHelper.colorForStack(stack);
                        // A colour with zero alpha means the helper has nothing to show for this
                        // stack, so no box is drawn.
                        if ((color & 0xFF000000) != 0) {
                            context.method_25294(x, y, x + 16, y + 16, color);
                        }
                    }
                    MaceIndicator maceIndicator = MaceIndicator.getInstance();
                    // Runs after the healing tint, so when both modules return a colour the mace
                    // fill is painted over the healing one.
                    if (maceIndicator != null && maceIndicator.isEnabled()) {
                        int color = maceIndicator.colorForStack(stack);
                        if ((color & 0xFF000000) != 0) {
                            context.method_25294(x, y, x + 16, y + 16, color);
                        }
                    }
                }
            }
        }
        context.method_51448().method_22909();
    }

    /**
     * When the custom hotbar is active it draws instead, and the cancel skips the rest of
     * method_1759, including the TAIL overlay hook above.
     */
    @Inject(method = "method_1759", at = @At("HEAD"), cancellable = true)
    private void enough$renderCustomHotbar(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        if (!CustomHotbarRenderer.shouldRender()) {
            return;
        }

        CustomHotbarRenderer.render(context, tickCounter);
        ci.cancel();
    }

    /**
     * Wraps the hotbar call inside method_55805 so it can be offset upward by the current bottom
     * inset.
     */
    @WrapOperation(
            method = "method_55805",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1759(Lnet/minecraft/class_332;Lnet/minecraft/class_9779;)V")
    )
    private void enough$renderVanillaHotbarAboveChat(
            class_329 instance,
            class_332 context,
            class_9779 tickCounter,
            Operation<Void> original
    ) {
        // The offset is skipped for the custom hotbar and for insets up to 0.01, which count as
        // zero, so the call runs unwrapped.
        if (CustomHotbarRenderer.shouldRender() || HudBottomInset.current() <= 0.01f) {
            original.call(instance, context, tickCounter);
            return;
        }

        // The pop sits in finally so the pushed state is balanced even if the wrapped call throws.
        context.method_51448().method_22903();
        try {
            context.method_51448().method_46416(0.0F, -HudBottomInset.current(), 0.0F);
            original.call(instance, context, tickCounter);
        } finally {
            context.method_51448().method_22909();
        }
    }

    /**
     * The status bars and, below, the experience bar share one helper, so they move by the same
     * inset as the hotbar.
     */
    @WrapOperation(
            method = "method_55805",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1760(Lnet/minecraft/class_332;)V")
    )
    private void enough$renderStatusBarsAboveChat(
            class_329 instance,
            class_332 context,
            Operation<Void> original
    ) {
        enough$renderAboveChat(context, () -> original.call(instance, context));
    }

    @WrapOperation(
            method = "method_55805",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_329;method_1754(Lnet/minecraft/class_332;I)V")
    )
    private void enough$renderExperienceBarAboveChat(
            class_329 instance,
            class_332 context,
            int x,
            Operation<Void> original
    ) {
        enough$renderAboveChat(context, () -> original.call(instance, context, x));
    }

    /**
     * Pushed at HEAD and popped at RETURN; unlike the helper, this pair is applied even when the
     * inset is zero, which then gives an offset of zero.
     */
    @Inject(method = "method_56136", at = @At("HEAD"))
    private void enough$beginExperienceLevelAboveChat(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        context.method_51448().method_22903();
        context.method_51448().method_46416(0.0F, -HudBottomInset.current(), 0.0F);
    }

    @Inject(method = "method_56136", at = @At("RETURN"))
    private void enough$endExperienceLevelAboveChat(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        context.method_51448().method_22909();
    }

    /**
     * Runs the given render with a y offset of minus the inset. An inset of 0.01 or less runs it
     * directly without touching method_51448().
     */
    @Unique
    private void enough$renderAboveChat(class_332 context, Runnable render) {
        float inset = HudBottomInset.current();
        if (inset <= 0.01f) {
            render.run();
            return;
        }

        context.method_51448().method_22903();
        try {
            context.method_51448().method_46416(0.0F, -inset, 0.0F);
            render.run();
        } finally {
            context.method_51448().method_22909();
        }
    }

    @Inject(method = "method_31977", at = @At("HEAD"), cancellable = true)
    private void onRenderOverlay(class_332 context, class_2960 texture, float opacity, CallbackInfo ci) {
        // Only overlays whose texture path contains "pumpkinblur" are cancelled; every other
        // overlay passes through.
        if (texture.method_12832().contains("pumpkinblur") && NoRender.INSTANCE != null && NoRender.INSTANCE.isEnabled() && NoRender.INSTANCE.pumpkin.get()) {
            ci.cancel();
        }
    }

    /**
     * Runs after the body of method_1753, so these overlays are drawn over the vanilla HUD.
     */
    @Inject(method = "method_1753", at = @At("TAIL"))
    private void enough$renderHud(class_332 ctx, class_9779 counter, CallbackInfo ci) {
        class_310 client = class_310.method_1551();

        StencilUtil.resetRenderState();

        // Only ItemLight and Prediction are drawn under this scale; the pop below restores the
        // unscaled state before the remaining overlays.
        float s = fun.quasaza.utils.render.ScreenScaleUtil.scale();

        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(s, s, 1.0F);

        ItemLight.renderOverlay(ctx, counter.method_60637(true));
        Prediction.renderOverlay2D(ctx, counter.method_60637(true));

        ctx.method_51448().method_22909();

        // Skip the remaining overlays while the HUD is hidden
        if (client.field_1690 != null && client.field_1690.field_1842) {
            StencilUtil.resetRenderState();
            return;
        }

        GpsSystem.getInstance().renderOverlay(ctx, counter.method_60637(true));

        fun.quasaza.systems.modules.modules.visual.Cooldowns.renderHotbarOverlay(ctx, counter.method_60637(true));

        ctx.method_51452();

        DragAndDrop.getInstance().renderAll(ctx, counter.method_60637(true));

        MouseParticles.renderHud(ctx, counter.method_60637(true));

        StencilUtil.resetRenderState();
    }

    /**
     * Replaces the player list drawing with a fade and scale animation when Animations is active
     * and its tab option is on; otherwise the original method runs.
     */
    @Inject(method = "method_55804", at = @At("HEAD"), cancellable = true)
    private void enough$renderAnimatedVanillaPlayerList(class_332 ctx, class_9779 counter, CallbackInfo ci) {
        Animations animations = Animations.active();
        if (animations == null || !animations.vanillaTabAnimation.get()) return;
        if (field_2035 == null || field_2035.field_1687 == null || field_2035.field_1724 == null || field_2035.field_1690 == null) return;

        class_269 scoreboard = field_2035.field_1687.method_8428();
        class_266 scoreboardObjective = scoreboard.method_1189(class_8646.field_45156);
        // Counts as hidden only when method_1542() is true, the method_45732() list has at most
        // one entry and there is no objective in slot field_45156.
        boolean hiddenSingleplayerList = field_2035.method_1542()
                && field_2035.method_1562() != null
                && field_2035.method_1562().method_45732().size() <= 1
                && scoreboardObjective == null;
        boolean shown = field_2035.field_1690.field_1907.method_1434() && !hiddenSingleplayerList;
        // The animation state is updated before any early return, so the progress keeps advancing
        // on frames where nothing is drawn.
        animations.updatePlayerListShown(shown);

        if (!shown && !animations.shouldRenderPlayerList()) {
            this.field_2015.method_1921(false);
            ci.cancel();
            return;
        }

        // Progress is eased before use. Values at or below 0.001 draw nothing, so the list
        // disappears cleanly at the end of the fade.
        float progress = fun.quasaza.utils.render.RenderUtil.easeInOutCubic(animations.playerListProgress());
        if (progress <= 0.001f) {
            this.field_2015.method_1921(false);
            ci.cancel();
            return;
        }

        // Cancelled before drawing, so from here the animated copy is the only player list drawn
        // this frame.
        ci.cancel();
        this.field_2015.method_1921(true);

        float centerX = ctx.method_51421() * 0.5f;
        // The list slides down into place while scaling up from its top center.
        float tabOffsetY = 24f;
        // At progress 0 the origin is 16 and at progress 1 it is 24, so the list moves 8 down as
        // it grows.
        float originY = tabOffsetY - (1f - progress) * 8f;
        ctx.method_51448().method_22903();
        // Lets HudTopInset lay out around the list's current transform and progress.
        HudTopInset.setPlayerListTransform(originY, progress);
        try {
            // Offsets to the centre, scales, then offsets back by -centerX, so scaling is anchored
            // at the horizontal centre on the origin line.
            ctx.method_51448().method_46416(centerX, originY, 0.0F);
            ctx.method_51448().method_22905(progress, progress, 1.0F);
            ctx.method_51448().method_46416(-centerX, 0.0F, 0.0F);
            this.field_2015.method_1919(ctx, ctx.method_51421(), scoreboard, scoreboardObjective);
        } finally {
            // Both the transform report and the pushed state are undone in finally, so HudTopInset
            // never keeps a stale transform if drawing throws.
            HudTopInset.clearPlayerListTransform();
            ctx.method_51448().method_22909();
        }

        if (!shown && !animations.shouldRenderPlayerList()) {
            this.field_2015.method_1921(false);
        }
    }

    @Inject(method = "method_1736", at = @At("HEAD"), cancellable = true)
    private void onRenderCrosshair(class_332 context, class_9779 tickCounter, CallbackInfo ci) {
        Crosshair module = ModuleManager.getInstance().get(Crosshair.class);
        boolean customEnabled = module != null && module.isEnabled();
        WebPanels webPanels = WebPanels.getInstance();
        boolean panelHover = webPanels != null && webPanels.isHovering();
        // Frame delta is the RenderUtil value divided by 60 and clamped to [1/240, 1/20]; a value
        // of 1 gives 1/60.
        float frameDelta = Math.max(1 / 240f, Math.min(1 / 20f, fun.quasaza.utils.render.RenderUtil.getFrameDelta() / 60f));
        float morphTarget = panelHover ? 1f : 0f;
        // Damped spring. Going from morph 0 toward target 1 with a delta of 1/60, velocity becomes
        // 92/60 ≈ 1.533, is damped by exp(-16/60) ≈ 0.766 to ≈ 1.174, and morph moves to ≈ 0.0196.
        enough$webPanelCrosshairVelocity += (morphTarget - enough$webPanelCrosshairMorph) * 92f * frameDelta;
        enough$webPanelCrosshairVelocity *= (float) Math.exp(-16f * frameDelta);
        enough$webPanelCrosshairMorph = class_3532.method_15363(enough$webPanelCrosshairMorph + enough$webPanelCrosshairVelocity * frameDelta, 0f, 1f);
        // Stops the velocity once the position is pinned at a bound, so it does not build up
        // against the clamp.
        if ((enough$webPanelCrosshairMorph <= 0f && enough$webPanelCrosshairVelocity < 0f)
                || (enough$webPanelCrosshairMorph >= 1f && enough$webPanelCrosshairVelocity > 0f)) {
            enough$webPanelCrosshairVelocity = 0f;
        }
        class_310 client = class_310.method_1551();
        // The spring was already stepped above, so the morph keeps moving while the crosshair is
        // hidden by field_1842.
        if (client.field_1690 != null && client.field_1690.field_1842) {
            ci.cancel();
            return;
        }

        // The vanilla crosshair is left to run only when the custom module is off, no panel is
        // hovered and the morph has settled at or below 0.002.
        if (!customEnabled && !panelHover && enough$webPanelCrosshairMorph <= 0.002f) return;

        ci.cancel();
        if (client.field_1724 == null) return;

        float s = fun.quasaza.utils.render.ScreenScaleUtil.scale();
        float x = fun.quasaza.utils.render.ScreenScaleUtil.virtualWidth() / 2f;
        float y = fun.quasaza.utils.render.ScreenScaleUtil.virtualHeight() / 2f;
        float morph = enough$webPanelCrosshairMorph;
        // Smoothstep easing, which keeps 0 and 1 fixed and flattens both ends; 0.5 stays 0.5 and
        // 0.25 becomes 0.15625.
        morph = morph * morph * (3f - 2f * morph);

        context.method_51448().method_22903();
        context.method_51448().method_22905(s, s, 1.0F);

        if (!customEnabled) {
            // Vanilla crosshair: arms shorten away while four arcs close into a ring around the center.
            enough$drawVanillaCrosshairMorph(context, x, y, morph);
            context.method_51448().method_22909();
            return;
        }

        int color = module.color.get();
        String type = module.type.get();
        float rawProgress = client.field_1724.method_7261(0f);
        // Follow rate is min(1, 0.18 + 0.28·v), where v is the method_60637(true) value. With v =
        // 0.5 it is 0.32, so a smoothed 0.5 moving toward a raw 1 becomes 0.66.
        float follow = Math.min(1f, 0.18f + tickCounter.method_60637(true) * 0.28f);
        enough$smoothCooldown += (rawProgress - enough$smoothCooldown) * follow;
        float progress = enough$smoothCooldown;

        if ("Круг".equals(type)) {
            // As the morph goes from 0 to 1, the radius shrinks from 3.35 to 2.25 and the line
            // width from 0.95 to 0.82.
            float radius = 3.35f + (2.25f - 3.35f) * morph;
            float lineWidth = 0.95f + (0.82f - 0.95f) * morph;
            enough$drawCooldownCircle(context, x, y, radius, lineWidth, color, progress);
            context.method_51448().method_22909();
            return;
        }

        if ("Орбиз".equals(type)) {
            // The dot shrinks from radius 1.35 to 0.72 while an arc at radius 2.35 sweeps in
            // proportion to the morph.
            fun.quasaza.utils.render.RenderUtil.drawCrispCircle(context, x, y, 1.35f + (0.72f - 1.35f) * morph, color);
            if (morph > 0.001f) {
                fun.quasaza.utils.render.RenderUtil.drawCrispArc(context, x, y, 2.35f, 0.82f, color, morph);
            }
            context.method_51448().method_22909();
            return;
        }

        // Any other type value falls through to the cross style.
        enough$drawCsCrosshair(context, module, x, y, progress, morph);
        context.method_51448().method_22909();
    }

    @Unique
    private static void enough$drawVanillaCrosshairMorph(class_332 context, float centerX, float centerY, float morph) {
        float targetRadius = 2.65f;
        // At morph 0.5 the gap is 1.825, the arm length 2 and the thickness 0.92; at morph 1 the
        // arms have zero length and are skipped.
        float gap = 1.0f + (targetRadius - 1.0f) * morph;
        float length = 4.0f * (1f - morph);
        float thickness = 1.0f + (0.84f - 1.0f) * morph;
        float half = thickness * 0.5f;
        int crossColor = 0xD6E7E9ED;

        if (length > 0.02f) {
            enough$drawCrossArm(context, centerX - gap - length, centerY - half, length, thickness, false, 0f, 0, crossColor);
            enough$drawCrossArm(context, centerX + gap, centerY - half, length, thickness, false, 0f, 0, crossColor);
            enough$drawCrossArm(context, centerX - half, centerY - gap - length, thickness, length, false, 0f, 0, crossColor);
            enough$drawCrossArm(context, centerX - half, centerY + gap, thickness, length, false, 0f, 0, crossColor);
        }

        // The ring starts only after morph 0.05 and is rescaled to [0, 1] then smoothed. At morph
        // 0.5 the raw value is ≈ 0.474, which smooths to ≈ 0.461.
        float circleMorph = class_3532.method_15363((morph - 0.05f) / 0.95f, 0f, 1f);
        circleMorph = circleMorph * circleMorph * (3f - 2f * circleMorph);
        if (circleMorph > 0.001f) {
            float sweep = 92.0f * circleMorph;
            int circleColor = 0x9EBFC5CE;
            // Four segments start at -91, -1, 89 and 179 degrees. At full sweep each covers 92
            // degrees and overlaps the next by 2, so they close into a ring with no seam.
            for (int i = 0; i < 4; i++) {
                fun.quasaza.utils.render.RenderUtil.drawCrispArcSegment(context, centerX, centerY, targetRadius, 0.84f, -91.0f + i * 90.0f, sweep, circleColor);
            }
        }
    }

    @Unique
    private static void enough$drawCooldownCircle(class_332 context, float x, float y, float radius, float lineWidth, int color, float progress) {
        // Nothing is drawn when the colour's top byte is zero. Full progress draws a closed
        // outline, and progress at or below 0.001 draws nothing.
        if ((color >>> 24 & 255) == 0) return;
        if (progress >= 1.0f) {
            fun.quasaza.utils.render.RenderUtil.drawCrispCircleOutline(context, x, y, radius, lineWidth, color);
        } else if (progress > 0.001f) {
            fun.quasaza.utils.render.RenderUtil.drawCrispArc(context, x, y, radius, lineWidth, color, progress);
        }
    }

    @Unique
    private static void enough$drawCsCrosshair(class_332 context, Crosshair module, float centerX, float centerY, float progress, float morph) {
        float gap = module.crossGap.get().floatValue();
        // A dynamic gap widens while the cooldown refills; a gap of 2 with amount 3 at progress
        // 0.5 becomes 3.5 before the morph pulls it toward 2.35.
        if (module.crossDynamic.get()) {
            gap += (1f - progress) * module.crossDynamicAmount.get();
        }
        float targetRadius = 2.35f;
        gap += (targetRadius - gap) * morph;
        float length = module.crossLength.get().floatValue() * (1f - morph);
        float thickness = module.crossThickness.get().floatValue() + (0.82f - module.crossThickness.get().floatValue()) * morph;
        float half = thickness * 0.5f;
        boolean outline = module.crossOutline.get();
        float outlineWidth = module.crossOutlineWidth.get().floatValue() * (1f - morph);
        int outlineColor = module.crossOutlineColor.get();
        int color = module.color.get();

        if (length > 0.02f) {
            enough$drawCrossArm(context, centerX - gap - length, centerY - half, length, thickness, outline, outlineWidth, outlineColor, color);
            enough$drawCrossArm(context, centerX + gap, centerY - half, length, thickness, outline, outlineWidth, outlineColor, color);
            // Only the top arm is optional; the left, right and bottom arms are always drawn when
            // the length allows.
            if (module.crossTop.get()) enough$drawCrossArm(context, centerX - half, centerY - gap - length, thickness, length, outline, outlineWidth, outlineColor, color);
            enough$drawCrossArm(context, centerX - half, centerY + gap, thickness, length, outline, outlineWidth, outlineColor, color);
        }

        // The dot shrinks with the morph and is skipped once the morph reaches 0.999.
        if (module.crossDot.get() && morph < 0.999f) {
            float size = module.crossDotSize.get().floatValue() * (1f - morph);
            enough$drawCrossArm(context, centerX - size * 0.5f, centerY - size * 0.5f, size, size, outline, outlineWidth, outlineColor, color);
        }

        // Same ring as the vanilla morph, but it starts at 0.06 and uses the module colour and a
        // 0.82 line.
        float circleMorph = class_3532.method_15363((morph - 0.06f) / 0.94f, 0f, 1f);
        circleMorph = circleMorph * circleMorph * (3f - 2f * circleMorph);
        if (circleMorph > 0.001f) {
            float sweep = 92.0f * circleMorph;
            for (int i = 0; i < 4; i++) {
                fun.quasaza.utils.render.RenderUtil.drawCrispArcSegment(context, centerX, centerY, targetRadius, 0.82f, -91.0f + i * 90.0f, sweep, color);
            }
        }
    }

    @Unique
    private static void enough$drawCrossArm(class_332 context, float x, float y, float width, float height, boolean outline, float outlineWidth, int outlineColor, int color) {
        // The outline is a larger rectangle drawn first, grown by outlineWidth on every side, so
        // the fill drawn after it leaves a border.
        if (outline && outlineWidth > 0f) {
            fun.quasaza.utils.render.RenderUtil.drawRect(context, x - outlineWidth, y - outlineWidth, width + outlineWidth * 2f, height + outlineWidth * 2f, outlineColor);
        }
        fun.quasaza.utils.render.RenderUtil.drawRect(context, x, y, width, height, color);
    }
}
