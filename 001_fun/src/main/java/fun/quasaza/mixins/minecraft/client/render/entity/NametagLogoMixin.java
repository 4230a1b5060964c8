/*
 * Adds a logo glyph after the nametags of players it recognises. One injection pads the label with
 * three spaces at the start of method_3926. A second runs just before that method's matrix pop: it
 * flushes pending geometry, places the glyph inside the padding from the label width, and draws it
 * through a shared drawing context with blending on and depth testing off. Both steps use the same
 * guards, and enough$hasLogoTarget decides a match by label alias, by the state's name field, by
 * entity UUID, or by the literal name FakePlayer. GPU state is captured before drawing and
 * restored afterwards.
 */
package fun.quasaza.mixins.minecraft.client.render.entity;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.modules.client.Globals;
import fun.quasaza.utils.font.CustomFontRenderer;

import net.minecraft.class_10017;
import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5944;
import net.minecraft.class_897;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_897.class)
public class NametagLogoMixin {
    
    /**
     * Created lazily for the first logo and reused for every later nametag; being static, all
     * renderer instances share it.
     */
    private static class_332 enough$logoContext;
    private static final float LOGO_SIZE = 16f;
    private static final float OFFSET_Y = -1.8f;
    
    @ModifyVariable(
        method = "method_3926",
        at = @At("HEAD"),
        ordinal = 0,
        argsOnly = true
    )
    private class_2561 enough$addSpaces(class_2561 original, class_10017 state) {
        // These guards mirror those in enough$renderLogo, so a label is padded only when a logo
        // will also be drawn for it.
        if (!(state instanceof class_10055 playerState)) return original;
        if (playerState.field_53529 == null || playerState.field_53529.isEmpty()) return original;
        if (!Globals.nametagsEnabled()) return original;
        // A label that is the same object as field_53525 is left alone here and skipped in
        // enough$renderLogo as well.
        if (original == playerState.field_53525) return original;
        // A null label is checked as an empty string.
        if (!enough$hasLogoTarget(original == null ? "" : original.getString(), playerState)) return original;

        // Pad the label so the logo has room after the name
        return original.method_27661().method_10852(class_2561.method_43470("   "));
    }
    
    @Inject(
        method = "method_3926",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4587;method_22909()V")
    )
    private void enough$renderLogo(class_10017 state, class_2561 text, class_4587 matrices, class_4597 vertexConsumers, int light, CallbackInfo ci) {
        if (!(state instanceof class_10055 playerState)) return;
        
        if (playerState.field_53529 == null || playerState.field_53529.isEmpty()) return;
        
        if (!Globals.nametagsEnabled()) return;
        if (text == playerState.field_53525) return;
        
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return;
        if (text == null) return;
        String label = text.getString();
        if (!enough$hasLogoTarget(label, playerState)) return;

        // Flushing the immediate buffer first draws the queued name text before render state is
        // changed for the logo.
        if (vertexConsumers instanceof class_4597.class_4598 immediate) {
            immediate.method_22993();
        }
        
        class_327 textRenderer = mc.field_1772;
        float spaceWidth = textRenderer.method_1727("   ");
        // If the label already carries the padding added above, its measured width includes it;
        // otherwise spaceWidth is added so the layout matches. Example: padded width 40,
        // spaceWidth 12 gives fullWidth 40, contentWidth 28, startX -20, and logoX = -20 + 28 + 6
        // - 8 = 6, centring the 16-unit glyph in the gap.
        boolean alreadyPadded = label.endsWith("   ");
        float fullWidth = textRenderer.method_27525(text) + (alreadyPadded ? 0f : spaceWidth);
        float contentWidth = fullWidth - spaceWidth;
        float startX = -fullWidth / 2f;
        float logoX = startX + contentWidth + spaceWidth * 0.5f - LOGO_SIZE / 2f;

        // Captured before any state change; the finally block restores it even if drawing throws.
        RenderStateSnapshot renderState = RenderStateSnapshot.capture();
        try {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

            if (enough$logoContext == null) {
                enough$logoContext = new class_332(mc, mc.method_22940().method_23000());
            }
            class_332 ctx = enough$logoContext;
            ctx.method_51448().method_22903();
            // Copying the nametag's current pose matrix into the context's stack makes the glyph
            // follow the same transform as the label.
            ctx.method_51448().method_23760().method_23761().set(matrices.method_23760().method_23761());

            CustomFontRenderer.drawText(
                ctx,
                "\uf002",
                logoX,
                OFFSET_Y,
                LOGO_SIZE,
                0xFFC88DFF,
                CustomFontRenderer.FontWeight.LOGO
            );
            // Pops the frame pushed on the context's stack before drawing.
            ctx.method_51448().method_22909();
        } finally {
            renderState.restore();
        }
    }

    /**
     * Checks run in order and stop at the first match. The name-field and UUID paths record the
     * label with rememberVisibleAlias before returning true.
     */
    private boolean enough$hasLogoTarget(String label, class_10055 playerState) {
        if (Globals.findEnoughUser(label).found()) return true;
        if (Globals.isEnoughUser(playerState.field_53529)) {
            Globals.rememberVisibleAlias(label, playerState.field_53529);
            return true;
        }

        class_310 mc = class_310.method_1551();
        // Without a client instance or method_1548 result, no entity lookup is tried and the
        // answer is false.
        if (mc == null || mc.method_1548() == null) return false;
        if (mc.field_1687 != null) {
            class_1297 entity = mc.field_1687.method_8469(playerState.field_53528);
            if (entity instanceof class_1657 player && Globals.isEnoughUuid(player.method_5845())) {
                Globals.rememberVisibleAlias(label, playerState.field_53529, player.method_5845());
                return true;
            }
        }
        // Last fallback: true only when the name field equals FakePlayer exactly.
        return "FakePlayer".equals(playerState.field_53529);
    }

    /**
     * Holds the shader, three texture slots and shader color captured before the logo is drawn.
     */
    private record RenderStateSnapshot(
        class_5944 shader,
        int texture0,
        int texture1,
        int texture2,
        float[] shaderColor
    ) {
        private static RenderStateSnapshot capture() {
            return new RenderStateSnapshot(
                RenderSystem.getShader(),
                RenderSystem.getShaderTexture(0),
                RenderSystem.getShaderTexture(1),
                RenderSystem.getShaderTexture(2),
                RenderSystem.getShaderColor().clone()
            );
        }

        /**
         * Blend, depth, depth mask and cull are set to fixed values, not captured ones; only the
         * shader, the three texture slots and the color come from the snapshot.
         */
        private void restore() {
            RenderSystem.disableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.blendEquation(32774);
            RenderSystem.enableDepthTest();
            RenderSystem.depthFunc(515);
            RenderSystem.depthMask(true);
            RenderSystem.enableCull();
            // A null captured shader is not reapplied, leaving whatever shader drawing set.
            if (shader != null) RenderSystem.setShader(shader);
            RenderSystem.setShaderTexture(0, texture0);
            RenderSystem.setShaderTexture(1, texture1);
            RenderSystem.setShaderTexture(2, texture2);
            // Texture unit 0 is selected again after the slots are rebound.
            GlStateManager._activeTexture(org.lwjgl.opengl.GL13.GL_TEXTURE0);
            RenderSystem.setShaderColor(shaderColor[0], shaderColor[1], shaderColor[2], shaderColor[3]);
        }
    }
}
