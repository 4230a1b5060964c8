/*
 * Extends class_408 with HUD element editing, an entry animation, friend-name completion and chat
 * commands. On each method_25394 call, two push/pop pairs wrap the first method_25294 fill and the
 * field_2382 draw, shifting them down and fading them by Animations' open progress. The TAIL
 * injection then updates hover, blur, grid, drag overlay, context menu, particles and the friend
 * suggestion. Mouse events reach ContextMenu first and DragAndDrop second, and enough$dragging
 * links a drag that was started to the later drag and release calls. Each method_44056 call is
 * first offered to the gps, cfg and friend handlers, and whichever handler consumes it cancels the
 * original.
 */
package fun.quasaza.mixins.minecraft.client.gui.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.config.CfgCommand;
import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.systems.hud.ContextMenu;
import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.hud.Grid;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.visual.Animations;
import fun.quasaza.systems.modules.modules.visual.MouseParticles;
import fun.quasaza.utils.render.blur.GlassUtil;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_408;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_408.class)
public abstract class ChatScreenMixin extends class_437 {
    /**
     * Exists so the class compiles as a subclass of class_437; it passes null as the constructor
     * argument.
     */
    protected ChatScreenMixin() { super(null); }

    @Shadow protected class_342 field_2382;

    /**
     * Set only after startDrag succeeds on a left click. The release and drag overrides use it to
     * send events to DragAndDrop.
     */
    @Unique private boolean enough$dragging = false;
    @Unique private String enough$friendSuggestion = null;
    /**
     * These record whether the matching push injection actually pushed the matrix and tinted the
     * shader, so each pop undoes only what was pushed and the matrix stack stays balanced when a
     * push was skipped.
     */
    @Unique private boolean enough$chatFieldTransformPushed = false;
    @Unique private boolean enough$chatFieldBackgroundTransformPushed = false;

    @Inject(method = "method_25426", at = @At("HEAD"))
    private void enough$chatOpened(CallbackInfo ci) {
        Animations.markChatOpened();
    }

    @Inject(method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V", ordinal = 0))
    private void enough$pushChatInputBackgroundAnimation(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        // Cleared first, so a value left from an earlier frame cannot trigger a pop that has no
        // matching push.
        enough$chatFieldBackgroundTransformPushed = false;
        Animations animations = Animations.active();
        if (animations == null) return;

        float progress = animations.chatOpenProgress(true);
        // Progress 0 gives an 18-unit downward shift at alpha 0.28, and progress 1 gives no shift
        // at full alpha; at 0.5 the shift is 9 and the alpha 0.64.
        float offsetY = (1 - progress) * 18;
        float alpha = 0.28f + 0.72f * progress;
        // The push comes before the translate, so the pop after the fill removes exactly this
        // shift.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, offsetY, 0);
        RenderSystem.setShaderColor(1, 1, 1, alpha);
        enough$chatFieldBackgroundTransformPushed = true;
    }

    @Inject(method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25294(IIIII)V", ordinal = 0,
                     shift = At.Shift.AFTER))
    private void enough$popChatInputBackgroundAnimation(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        if (!enough$chatFieldBackgroundTransformPushed) return;
        ctx.method_51448().method_22909();
        // Puts the shader color back to opaque white so that draws after the fill are not faded.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        enough$chatFieldBackgroundTransformPushed = false;
    }

    @Inject(method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_342;method_25394(Lnet/minecraft/class_332;IIF)V"))
    private void enough$pushChatInputAnimation(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        enough$chatFieldTransformPushed = false;
        Animations animations = Animations.active();
        // With no field or no animation nothing is pushed and the flag stays false, so the paired
        // pop does nothing.
        if (field_2382 == null || animations == null) return;

        float progress = animations.chatOpenProgress(true);
        float offsetY = (1 - progress) * 18;
        float alpha = 0.28f + 0.72f * progress;
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0, offsetY, 0);
        RenderSystem.setShaderColor(1, 1, 1, alpha);
        enough$chatFieldTransformPushed = true;
    }

    @Inject(method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_342;method_25394(Lnet/minecraft/class_332;IIF)V",
                     shift = At.Shift.AFTER))
    private void enough$popChatInputAnimation(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        if (!enough$chatFieldTransformPushed) return;
        ctx.method_51448().method_22909();
        RenderSystem.setShaderColor(1, 1, 1, 1);
        enough$chatFieldTransformPushed = false;
    }

    @Inject(method = "method_25394", at = @At("TAIL"))
    private void enough$render(class_332 ctx, int mx, int my, float delta, CallbackInfo ci) {
        DragAndDrop dad = DragAndDrop.getInstance();
        // While the context menu is shown, hover is not recomputed, so the hovered element stays
        // the one the menu was opened for.
        if (!ContextMenu.isVisible()) {
            dad.updateHover(mx, my);
        }

        // The blur level is set every frame before beginFrame or skipFrame is chosen, so theme
        // changes apply on the next frame.
        GlassUtil.BLUR_OFFSET = CustomTheme.hudBlurLevel();
        if (CustomTheme.hudBlurEnabled()) {
            GlassUtil.beginFrame();
        } else {
            GlassUtil.skipFrame();
        }

        // Forces full opacity before the overlays; each later call draws on top of the one before
        // it.
        RenderSystem.setShaderColor(1, 1, 1, 1);
        Grid.render(ctx, delta, dad.isDragging());
        dad.renderHoverOverlay(ctx, mx, my, delta);
        ContextMenu.render(ctx, mx, my, delta);
        MouseParticles.renderScreen(ctx, mx, my, delta);
        // Recomputed every frame so the suggestion follows the text as it is typed.
        enough$updateFriendSuggestion();

    }

    @Inject(method = "method_25402", at = @At("HEAD"), cancellable = true)
    private void enough$mouseClicked(double mouseX, double mouseY, int button, CallbackInfoReturnable<Boolean> cir) {
        float mx = (float) mouseX;
        float my = (float) mouseY;

        // An open context menu gets the click first; if it consumes the click, the original
        // handling is skipped.
        if (ContextMenu.isVisible() && ContextMenu.mouseClicked(mx, my, button)) {
            cir.setReturnValue(true);
            return;
        }

        DragAndDrop dad = DragAndDrop.getInstance();
        dad.updateHover(mx, my);

        // A left click on a hovered element above the input first tries clickHovered, and only if
        // that declines does it try startDrag. A right click above the input opens settings for
        // the hovered element. With nothing hovered it closes the menu and still lets the original
        // handler run.
        if (button == 0 && dad.getHovered() != null && !enough$isOverChatInput(my) && dad.clickHovered(mx, my, button)) {
            cir.setReturnValue(true);
        } else if (button == 0 && dad.getHovered() != null && !enough$isOverChatInput(my) && dad.startDrag(mx, my)) {
            enough$dragging = true;
            cir.setReturnValue(true);
        } else if (button == 1 && !enough$isOverChatInput(my)) {
            if (dad.getHovered() != null) {
                ContextMenu.openSettings(dad.getHovered());
                cir.setReturnValue(true);
            } else {
                ContextMenu.close();
            }
        }
    }

    /**
     * An override rather than an injection. ContextMenu gets the release first, then a left
     * release ends a drag started in enough$mouseClicked, and every other case goes to super.
     */
    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        if (ContextMenu.mouseReleased((float) mouseX, (float) mouseY, button)) return true;

        if (button == 0 && enough$dragging) {
            DragAndDrop.getInstance().stopDrag();
            enough$dragging = false;
            return true;
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    /**
     * During a left-button drag started here, each movement goes to DragAndDrop.drag and is
     * reported as handled.
     */
    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (ContextMenu.mouseDragged((float) mouseX, (float) mouseY, button)) return true;

        if (button == 0 && enough$dragging) {
            DragAndDrop.getInstance().drag((float) mouseX, (float) mouseY);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Inject(method = "method_25401", at = @At("HEAD"), cancellable = true)
    private void enough$mouseScrolled(double mouseX, double mouseY, double hAmount, double vAmount, CallbackInfoReturnable<Boolean> cir) {
        // Cancels the original only when ContextMenu consumes the vertical scroll amount.
        if (ContextMenu.mouseScrolled((float) mouseX, (float) mouseY, vAmount)) cir.setReturnValue(true);
    }

    @Inject(method = "method_25404", at = @At("HEAD"), cancellable = true)
    private void enough$friendSuggestionTab(int keyCode, int scanCode, int modifiers, CallbackInfoReturnable<Boolean> cir) {
        // 258 is the GLFW Tab key code. Tab with a non-empty suggestion inserts it through
        // method_1867, recomputes the suggestion for the new text and consumes the key.
        if (keyCode == 258 && enough$friendSuggestion != null && !enough$friendSuggestion.isEmpty()) {
            field_2382.method_1867(enough$friendSuggestion);
            enough$updateFriendSuggestion();
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void enough$gpsCommand(String chatText, boolean addToHistory, CallbackInfo ci) {
        // Leading whitespace is trimmed before matching. A .gps text goes to GpsSystem, is added
        // to history through field_1705 when addToHistory is set, and never reaches the original
        // method.
        if (chatText.trim().startsWith(".gps")) {
            GpsSystem.getInstance().onChatMessage(chatText);
            if (addToHistory) {
                class_310.method_1551().field_1705.method_1743().method_1803(chatText);
            }
            ci.cancel();
        }
    }

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void enough$cfgCommand(String chatText, boolean addToHistory, CallbackInfo ci) {
        // CfgCommand.handle returns true when it consumed the text, and only then is the original
        // cancelled.
        if (CfgCommand.handle(chatText, addToHistory)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_44056", at = @At("HEAD"), cancellable = true)
    private void enough$friendCommand(String chatText, boolean addToHistory, CallbackInfo ci) {
        if (FriendRepo.handleCommand(chatText, addToHistory)) {
            ci.cancel();
        }
    }

    @Inject(method = "method_25432", at = @At("HEAD"))
    private void enough$onRemoved(CallbackInfo ci) {
        DragAndDrop.getInstance().resetCursor();
    }

    /**
     * Asks FriendRepo for a completion suffix of the field's current method_1882 text and shows it
     * with method_1887; the stored string is what Tab later inserts. A null field clears the
     * stored suggestion.
     */
    @Unique
    private void enough$updateFriendSuggestion() {
        if (field_2382 == null) {
            enough$friendSuggestion = null;
            return;
        }
        enough$friendSuggestion = FriendRepo.getSuggestionSuffix(field_2382.method_1882());
        field_2382.method_1887(enough$friendSuggestion);
    }

    // The chat input occupies the bottom 18 pixels of the screen
    @Unique
    private boolean enough$isOverChatInput(float mouseY) {
        // With field_22790 at 240, any y of 222 or more counts as over the input.
        return mouseY >= this.field_22790 - 18;
    }
}
