/*
 * Draws and drives a custom title-style menu: a full-screen cropped and softened background, a
 * centred greeting header, five action buttons, a row of three round icon buttons and a
 * pill-shaped background picker button. All layout happens in a virtual coordinate space from
 * ScreenScaleUtil, scaled by layoutScale and drawn through a matrix scaled by screenScale.
 * MainMenuAnimation supplies a shared fade, slide and per-index stagger for every element. Picker
 * and account screens hand control back through the resumeFrom methods, which decide whether the
 * intro plays again. method_25402 repeats the render geometry for hit tests, so layout constants
 * here must change together.
 */
package fun.quasaza.ui.screen;

import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.animations.AnimatedFloat;
import fun.quasaza.systems.animations.Easing;
import fun.quasaza.ui.mainmenu.MainMenuAnimation;
import fun.quasaza.ui.mainmenu.MainMenuButton;
import fun.quasaza.ui.mainmenu.MenuBackgroundManager;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.ScreenScaleUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;
import fun.quasaza.utils.system.ClientLanguage;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1044;
import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_526;

public final class CustomMainMenuScreen extends class_437 {
    /**
     * ARGB -1 has every channel set, giving opaque white; withAlpha later replaces its alpha per
     * element.
     */
    private static final int WHITE = -1;
    private static final int SUBTITLE = -5138975;
    private static final String DISCORD_URL = "https://discord.gg/exampleinvite";
    private static final String TELEGRAM_URL = "https://t.me/example_chat";

    private final MainMenuAnimation animation = new MainMenuAnimation();
    /**
     * Hover progress for the picker button uses 240 where the three round buttons use 180; each
     * value is eased toward 0 or 1 as the pointer leaves or enters.
     */
    private final AnimatedFloat pickerHover = new AnimatedFloat(0f, 240, Easing.OUT_QUART);
    private final AnimatedFloat discordHover = new AnimatedFloat(0f, 180, Easing.OUT_QUART);
    private final AnimatedFloat telegramHover = new AnimatedFloat(0f, 180, Easing.OUT_QUART);
    private final AnimatedFloat languageHover = new AnimatedFloat(0f, 180, Easing.OUT_QUART);

    /**
     * Order is fixed: layoutButtons places indices 0 to 4 by position, and the animation staggers
     * them by the same index.
     */
    private final List<MainMenuButton> buttons = new ArrayList<>();
    /**
     * Background identifier whose texture was last configured, so configureBackgroundFiltering
     * touches each texture once rather than every frame.
     */
    private class_2960 filteredBackground;
    /**
     * Set in method_25426 but consumed in the next render call, so the animation clock starts when
     * drawing actually begins.
     */
    private boolean pendingAnimationRestart;
    private boolean firstVisibleAnimation = true;
    private long pendingAnimationDelayMs;
    /**
     * Set by the background and language picker resumes so that returning from them skips the
     * intro; cleared again once method_25426 reads it.
     */
    private boolean suppressNextIntro;
    /**
     * True only while a picker backdrop is being drawn; itemProgress then reports every item as
     * fully shown.
     */
    private boolean backdropMode;
    private float screenScale = 1f;
    private float virtualWidth;
    private float virtualHeight;

    public CustomMainMenuScreen() {
        super(class_2561.method_43470("cryem"));
    }

    @Override
    protected void method_25426() {
        MenuBackgroundManager.initialize(this.field_22787);
        // When the intro is suppressed, any pending restart from an earlier setup is also
        // cancelled, leaving the animation where it was.
        if (this.suppressNextIntro) {
            this.suppressNextIntro = false;
            this.pendingAnimationRestart = false;
            this.pendingAnimationDelayMs = 0;
        } else {
            this.pendingAnimationRestart = true;
            // Only the very first setup waits 110 before the intro starts; later ones restart
            // immediately with a delay of 0.
            boolean startupAnimation = this.firstVisibleAnimation;
            this.firstVisibleAnimation = false;
            this.pendingAnimationDelayMs = startupAnimation ? 110 : 0;
        }
        updateVirtualScreen();

        // Clearing first keeps repeated setups from stacking duplicate buttons; the list must end
        // with exactly five entries for layoutButtons to place them.
        buttons.clear();
        buttons.add(new MainMenuButton(ClientLanguage.text("ui.main_menu.multiplayer", "Многопользовательская игра"), "\uF003", true, this::openMultiplayer));
        buttons.add(new MainMenuButton(ClientLanguage.text("ui.main_menu.singleplayer", "Одиночная игра"), "\uF004", false, this::openSingleplayer));
        buttons.add(new MainMenuButton(ClientLanguage.text("ui.main_menu.account", "Сменить аккаунт"), "\uF002", false, this::openAccountManager));
        buttons.add(new MainMenuButton(ClientLanguage.text("ui.main_menu.settings", "Настройки"), "\uF001", false, this::openOptions));
        buttons.add(new MainMenuButton(ClientLanguage.text("ui.main_menu.quit", "Выход"), "\uF000", false, this::quitGame));
        layoutButtons();
    }

    @Override
    public void method_25410(class_310 client, int width, int height) {
        // The virtual size depends on the new dimensions, so it is refreshed before the buttons
        // are laid out again.
        super.method_25410(client, width, height);
        updateVirtualScreen();
        layoutButtons();
    }

    /**
     * Empty override; the background is drawn by method_25394 itself through drawBackground and
     * drawDim.
     */
    @Override
    public void method_25420(class_332 ctx, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Each frame refreshes the virtual size and re-lays out the buttons, so the menu follows
        // window changes without relying on method_25410.
        RenderUtil.beginFrame();
        updateVirtualScreen();
        drawBackground(ctx);
        drawDim(ctx);

        // Restarting here instead of in method_25426 means the delay counts from the first drawn
        // frame.
        if (pendingAnimationRestart) {
            animation.restartDelayed(pendingAnimationDelayMs);
            pendingAnimationRestart = false;
        }

        layoutButtons();
        float scale = layoutScale();
        float alpha = animation.alpha();
        float yOffset = animation.slideOffset(scale);
        float virtualMouseX = ScreenScaleUtil.screenToVirtual(mouseX);
        float virtualMouseY = ScreenScaleUtil.screenToVirtual(mouseY);
        // Buttons are ticked with the mouse moved back by the slide offset, undoing the
        // translation applied to the matrix below so hit areas match what is drawn.
        for (MainMenuButton button : buttons) {
            button.tick(virtualMouseX, virtualMouseY - yOffset, 1f);
        }

        ctx.method_51448().method_22903();
        // Scaling by screenScale turns virtual coordinates into screen ones; everything drawn
        // before the matching pop uses virtual units.
        ctx.method_51448().method_22905(screenScale, screenScale, 1f);
        ctx.method_51448().method_46416(0f, yOffset, 0f);
        renderHeader(ctx, scale, alpha, animation.openProgress());
        for (int i = 0; i < buttons.size(); i++) {
            float buttonAlpha = animation.buttonAlpha(i);
            float appear = animation.buttonProgress(i);
            buttons.get(i).render(ctx, scale, buttonAlpha, appear);
        }
        renderBackgroundPickerButton(ctx, virtualMouseX, virtualMouseY, scale, 1f);
        renderSocialButtons(ctx, virtualMouseX, virtualMouseY - yOffset, scale, 1f);
        ctx.method_51448().method_22909();
    }

    private void renderSocialButtons(class_332 ctx, float mouseX, float mouseY, float scale, float alpha) {
        // With scale 1 and a 960 by 540 virtual screen: size 18, gap 4, row width 62, so x = 480 -
        // 31 = 449.
        float size = 18f * scale;
        float gap = 4f * scale;
        float x = virtualWidth * 0.5f - (size * 3f + gap * 2f) * 0.5f;
        float fullH = 19.5f * scale;
        // Same arithmetic as rowY in layoutButtons; with scale 1 it gives 337.5, placing the icons
        // at y = 337.5 + 19.5 + 7 = 364, just under the split button row.
        float rowY = virtualHeight * 0.5f - 4f * scale + (fullH + 4f * scale) * 3f + 1f * scale;
        float y = rowY + fullH + 7f * scale;

        // Indices 5, 6 and 7 continue after the five menu buttons, so these icons appear after
        // them in the staggered intro.
        float discord = itemProgress(5);
        float telegram = itemProgress(6);
        float language = itemProgress(7);
        renderSocialButton(ctx, "\uF158", x, y + rise(discord, scale), size, mouseX, mouseY, alpha * discord, discordHover, 10.2f);
        renderSocialButton(ctx, "\uF159", x + size + gap, y + rise(telegram, scale), size, mouseX, mouseY, alpha * telegram, telegramHover, 10.4f);
        renderLanguageButton(ctx, x + (size + gap) * 2f, y + rise(language, scale), size, mouseX, mouseY, alpha * language);
    }

    private float itemProgress(int index) {
        // Backdrop mode reports 1 so the frozen backdrop shows every item fully in place
        // regardless of the live animation state.
        return backdropMode ? 1f : animation.buttonProgress(index);
    }

    private static float rise(float progress, float scale) {
        // Offset of 12 scaled units, driven by progress, that MainMenuAnimation.rise computes for
        // items still appearing.
        return MainMenuAnimation.rise(progress, 12f, scale);
    }

    private void renderLanguageButton(class_332 ctx, float x, float y, float size, float mouseX, float mouseY, float alpha) {
        // Edges count as inside; the hover target flips between 0 and 1 and the AnimatedFloat
        // eases the visible value.
        boolean hover = mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
        languageHover.setTarget(hover ? 1f : 0f);
        float hoverValue = languageHover.value();
        // At full hover the button grows by 5.5 percent; the translate, scale, translate-back
        // sequence below keeps that growth centred on the button.
        float grow = 1f + hoverValue * 0.055f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + size * 0.5f, y + size * 0.5f, 0f);
        ctx.method_51448().method_22905(grow, grow, 1f);
        ctx.method_51448().method_46416(-(x + size * 0.5f), -(y + size * 0.5f), 0f);
        // The previous exponent is restored in finally so a failing draw cannot leave the custom
        // exponent active for later shapes.
        float previousExponent = RenderUtil.pushSquircleExponent(2.0f);
        try {
            RenderUtil.drawRoundedRect(ctx, x, y, size, size, size * 0.5f,
                    RenderUtil.withAlpha(RenderUtil.lerpColor(-15395559, -14342606, hoverValue), alpha * 0.94f));
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }

        float iconSize = size * 0.56f;
        // Centres the glyph vertically and then nudges it down by 4 percent of the button size.
        float iconY = y + (size - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS)) * 0.5f + size * 0.04f;
        CustomFontRenderer.drawCenteredText(ctx, "\uF157", x + size * 0.5f, iconY, iconSize,
                RenderUtil.withAlpha(WHITE, alpha * (0.78f + hoverValue * 0.22f)),
                CustomFontRenderer.FontWeight.SOLAR_ICONS);
        ctx.method_51448().method_22909();
    }

    /**
     * Same shape, hover growth and colours as renderLanguageButton, but takes the glyph and
     * per-icon size as arguments and skips the downward nudge.
     */
    private void renderSocialButton(class_332 ctx, String icon, float x, float y, float size, float mouseX, float mouseY, float alpha, AnimatedFloat hoverAnimation, float iconSize) {
        boolean hover = mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size;
        hoverAnimation.setTarget(hover ? 1f : 0f);
        float hoverValue = hoverAnimation.value();
        float grow = 1f + hoverValue * 0.055f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + size * 0.5f, y + size * 0.5f, 0f);
        ctx.method_51448().method_22905(grow, grow, 1f);
        ctx.method_51448().method_46416(-(x + size * 0.5f), -(y + size * 0.5f), 0f);
        float previousExponent = RenderUtil.pushSquircleExponent(2.0f);
        try {
            RenderUtil.drawRoundedRect(ctx, x, y, size, size, size * 0.5f,
                    RenderUtil.withAlpha(RenderUtil.lerpColor(-15395559, -14342606, hoverValue), alpha * 0.94f));
        } finally {
            RenderUtil.restoreSquircleExponent(previousExponent);
        }

        float iconY = y + (size - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.SOLAR_ICONS)) * 0.5f;
        CustomFontRenderer.drawCenteredText(ctx, icon, x + size * 0.5f, iconY, iconSize,
                RenderUtil.withAlpha(WHITE, alpha * (0.78f + hoverValue * 0.22f)),
                CustomFontRenderer.FontWeight.SOLAR_ICONS);
        ctx.method_51448().method_22909();
    }

    private void renderBackgroundPickerButton(class_332 ctx, float mouseX, float mouseY, float scale, float alpha) {
        String label = ClientLanguage.text("ui.main_menu.choose_background", "Выбрать фон");
        float textSize = 5.8f * scale;
        float iconSize = 9.5f * scale;
        // Width follows the translated label: text width plus 30 scaled units for the icon and
        // padding, so the pill resizes with the language.
        float w = CustomFontRenderer.getTextWidth(label, textSize, CustomFontRenderer.FontWeight.SEMIBOLD) + 30f * scale;
        float h = 18f * scale;
        float x = virtualWidth * 0.5f - w * 0.5f;
        // Anchored 27 scaled units above the bottom edge, independent of the centred menu block.
        float y = virtualHeight - 27f * scale;

        // Hover is tested before rise is added to y, so the hit area is the button's settled
        // position.
        boolean hover = mouseX >= x && mouseX <= x + w && mouseY >= y && mouseY <= y + h;
        // Index 8 makes this the last item in the stagger.
        float appear = itemProgress(8);
        alpha *= appear;
        y += rise(appear, scale);
        pickerHover.setTarget(hover ? 1f : 0f);
        float hoverValue = pickerHover.value();
        // Grows by at most 2.6 percent, less than the round buttons because the pill is wider.
        float grow = 1f + hoverValue * 0.026f;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x + w * 0.5f, y + h * 0.5f, 0f);
        ctx.method_51448().method_22905(grow, grow, 1f);
        ctx.method_51448().method_46416(-(x + w * 0.5f), -(y + h * 0.5f), 0f);
        RenderUtil.drawRoundedRect(ctx, x, y, w, h, h * 0.5f,
                RenderUtil.withAlpha(RenderUtil.lerpColor(-15395563, -14737633, hoverValue), alpha * 0.92f));
        float iconY = y + (h - CustomFontRenderer.getTextHeight(iconSize, CustomFontRenderer.FontWeight.CLICK_GUI)) * 0.5f - 0.3f * scale;
        CustomFontRenderer.drawText(ctx, "\uF009", x + 7f * scale, iconY, iconSize,
                RenderUtil.withAlpha(WHITE, alpha), CustomFontRenderer.FontWeight.CLICK_GUI);
        float textY = y + (h - CustomFontRenderer.getTextHeight(textSize, CustomFontRenderer.FontWeight.SEMIBOLD)) * 0.5f;
        CustomFontRenderer.drawText(ctx, label, x + 21f * scale, textY, textSize,
                RenderUtil.withAlpha(WHITE, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        ctx.method_51448().method_22909();
    }

    /**
     * Reinstalls this same instance with the intro suppressed, keeping the menu state while hiding
     * the replay.
     */
    void resumeFromBackgroundPicker() {
        this.suppressNextIntro = true;
        if (this.field_22787 != null) this.field_22787.method_1507(this);
    }

    void resumeFromLanguagePicker() {
        this.suppressNextIntro = true;
        if (this.field_22787 != null) this.field_22787.method_1507(this);
    }

    /**
     * Clears the flag explicitly, so coming back from the account screen always replays the intro.
     */
    void resumeFromAccountManager() {
        this.suppressNextIntro = false;
        if (this.field_22787 != null) this.field_22787.method_1507(this);
    }

    /**
     * Draws the whole menu in its settled state for a picker screen to use behind itself; finally
     * resets backdropMode even if drawing throws.
     */
    void renderBackgroundPickerBackdrop(class_332 ctx) {
        backdropMode = true;
        try {
            renderBackdrop(ctx);
        } finally {
            backdropMode = false;
        }
    }

    /**
     * Unlike method_25394, this skips the slide offset and uses full alpha and progress for every
     * element.
     */
    private void renderBackdrop(class_332 ctx) {
        RenderUtil.beginFrame();
        updateVirtualScreen();
        drawBackground(ctx);
        drawDim(ctx);
        layoutButtons();
        float scale = layoutScale();
        ctx.method_51448().method_22903();
        ctx.method_51448().method_22905(screenScale, screenScale, 1f);
        renderHeader(ctx, scale, 1f, 1f);
        for (MainMenuButton button : buttons) {
            button.render(ctx, scale, 1f, 1f);
        }
        // Coordinates far outside the screen keep every hover test false, so the buttons ease back
        // to their resting colour.
        renderBackgroundPickerButton(ctx, -10000f, -10000f, scale, 1f);
        renderSocialButtons(ctx, -10000f, -10000f, scale, 1f);
        ctx.method_51448().method_22909();
    }

    /**
     * Both pickers share the same backdrop.
     */
    void renderLanguagePickerBackdrop(class_332 ctx) {
        renderBackgroundPickerBackdrop(ctx);
    }

    private void renderHeader(class_332 ctx, float scale, float alpha, float appear) {
        // Fallback name used when the client, its session object or the name it returns is null.
        String username = "player";
        if (this.field_22787 != null && this.field_22787.method_1548() != null
                && this.field_22787.method_1548().method_1676() != null) {
            username = this.field_22787.method_1548().method_1676();
        }

        float centerX = virtualWidth * 0.5f;
        float centerY = virtualHeight * 0.5f;
        float subtitleSize = 6f * scale;
        float titleSize = 12.2f * scale;
        float lineGap = 0.2f * scale;

        ctx.method_51448().method_22903();
        // The whole header rises by up to 18 scaled units while appear climbs toward 1, more than
        // the 12 used for the icon buttons.
        ctx.method_51448().method_46416(0f, MainMenuAnimation.rise(appear, 18f, scale), 0f);
        CustomFontRenderer.drawCenteredText(ctx, ClientLanguage.text("ui.main_menu.greeting", "Давно не виделись, %s").formatted(username), centerX, centerY - 63f * scale,
                subtitleSize, RenderUtil.withAlpha(SUBTITLE, alpha), CustomFontRenderer.FontWeight.REGULAR);
        CustomFontRenderer.drawCenteredText(ctx, ClientLanguage.text("ui.main_menu.welcome", "Добро пожаловать в"), centerX, centerY - 55.5f * scale,
                titleSize, RenderUtil.withAlpha(WHITE, alpha), CustomFontRenderer.FontWeight.BOLD);
        // Second title line sits one bold line height plus lineGap below the first, so it follows
        // font metrics rather than a fixed offset.
        CustomFontRenderer.drawCenteredText(ctx, "cryem!", centerX,
                centerY - 55.5f * scale + CustomFontRenderer.getTextHeight(titleSize, CustomFontRenderer.FontWeight.BOLD) + lineGap,
                titleSize, RenderUtil.withAlpha(WHITE, alpha), CustomFontRenderer.FontWeight.BOLD);
        ctx.method_51448().method_22909();
    }

    private void layoutButtons() {
        // Guards against laying out before method_25426 has filled the list.
        if (buttons.size() < 5) return;
        float scale = layoutScale();
        float fullW = 160f * scale;
        float fullH = 19.5f * scale;
        float gap = 4f * scale;
        float splitGap = 4.5f * scale;
        // With scale 1: (160 - 4.5) / 2 = 77.75, so the two half-width buttons plus their gap fill
        // exactly the full width.
        float halfW = (fullW - splitGap) * 0.5f;
        float x = virtualWidth * 0.5f - fullW * 0.5f;
        // With a 960 by 540 virtual screen and scale 1, x = 400 and y = 266; the full rows land at
        // 266, 289.5 and 313.
        float y = virtualHeight * 0.5f - 4f * scale;

        buttons.get(0).setBounds(x, y, fullW, fullH);
        buttons.get(1).setBounds(x, y + (fullH + gap), fullW, fullH);
        buttons.get(2).setBounds(x, y + (fullH + gap) * 2f, fullW, fullH);
        // The split row gets one extra scaled unit of spacing: 266 + 70.5 + 1 = 337.5 with scale
        // 1, and its right half starts at 400 + 77.75 + 4.5 = 482.25.
        float rowY = y + (fullH + gap) * 3f + 1f * scale;
        buttons.get(3).setBounds(x, rowY, halfW, fullH);
        buttons.get(4).setBounds(x + halfW + splitGap, rowY, halfW, fullH);
    }

    private float layoutScale() {
        // Reference size 960 by 540; the smaller ratio wins so the layout fits both ways.
        float byWidth = virtualWidth / 960f;
        float byHeight = virtualHeight / 540f;
        // Clamped to 0.58 through 1.42: 1920 by 1080 gives 2, capped to 1.42; 640 by 360 gives
        // 0.667; 480 by 360 gives 0.5, raised to 0.58.
        return Math.max(0.58f, Math.min(1.42f, Math.min(byWidth, byHeight)));
    }

    private void updateVirtualScreen() {
        screenScale = ScreenScaleUtil.scale();
        virtualWidth = ScreenScaleUtil.virtualWidth();
        virtualHeight = ScreenScaleUtil.virtualHeight();
        // If ScreenScaleUtil reports a non-positive size, it is derived from field_22789 and
        // field_22790 divided by screenScale, floored at 0.001 to avoid dividing by zero.
        if (virtualWidth <= 0f) virtualWidth = this.field_22789 / Math.max(0.001f, screenScale);
        if (virtualHeight <= 0f) virtualHeight = this.field_22790 / Math.max(0.001f, screenScale);
    }

    private void drawBackground(class_332 ctx) {
        drawBackground(ctx, true);
    }

    private void drawBackground(class_332 ctx, boolean soften) {
        configureBackgroundFiltering();
        class_2960 background = MenuBackgroundManager.texture();
        int backgroundWidth = MenuBackgroundManager.textureWidth();
        int backgroundHeight = MenuBackgroundManager.textureHeight();
        // Height is floored at 1 so a zero height cannot divide by zero.
        float screenAspect = (float) this.field_22789 / Math.max(1, this.field_22790);
        float textureAspect = (float) backgroundWidth / backgroundHeight;
        float sourceX = 0f;
        float sourceY = 0f;
        int sourceW = backgroundWidth;
        int sourceH = backgroundHeight;

        // Cover-style crop: a 1920 by 1080 screen (aspect 1.778) on a 1024 by 1024 texture gives
        // sourceH = 576 and sourceY = 224, taking a centred horizontal band.
        if (screenAspect > textureAspect) {
            sourceH = Math.round(backgroundWidth / screenAspect);
            sourceY = (backgroundHeight - sourceH) * 0.5f;
        } else if (screenAspect < textureAspect) {
            sourceW = Math.round(backgroundHeight * screenAspect);
            sourceX = (backgroundWidth - sourceW) * 0.5f;
        }

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        // The opaque base pass comes first so the faint offset passes blend over a complete image.
        drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, 0f, 0f, 1f);
        if (soften) {
            // Faint sub-pixel shifted copies blur the background slightly
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, 0.45f, 0f, 0.055f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, -0.45f, 0f, 0.055f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, 0f, 0.45f, 0.055f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, 0f, -0.45f, 0.055f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, 0.35f, 0.35f, 0.035f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, -0.35f, 0.35f, 0.035f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, 0.35f, -0.35f, 0.035f);
            drawBackgroundPass(ctx, background, backgroundWidth, backgroundHeight, sourceX, sourceY, sourceW, sourceH, -0.35f, -0.35f, 0.035f);
        }
        ctx.method_51452();
        // Each pass leaves its own alpha in the shader colour, so it is reset to opaque before
        // blending is turned off.
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        RenderSystem.disableBlend();
    }

    private void drawBackgroundPass(class_332 ctx, class_2960 background, int backgroundWidth, int backgroundHeight,
                                    float sourceX, float sourceY, int sourceW, int sourceH,
                                    float offsetX, float offsetY, float alpha) {
        // Alpha is applied through the shader colour rather than the vertex colour, which is why
        // callers must reset it afterwards.
        RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(offsetX, offsetY, 0f);
        // The cropped source region is stretched to fill field_22789 by field_22790 from the
        // origin, before any virtual scaling.
        ctx.method_25302(class_1921::method_62277, background, 0, 0, sourceX, sourceY,
                this.field_22789, this.field_22790, sourceW, sourceH, backgroundWidth, backgroundHeight);
        ctx.method_51452();
        ctx.method_51448().method_22909();
    }

    private void configureBackgroundFiltering() {
        class_2960 background = MenuBackgroundManager.texture();
        // Returns early once this identifier is done; a null texture or a thrown error leaves
        // filteredBackground unchanged, so the next frame tries again.
        if (background.equals(filteredBackground) || this.field_22787 == null) return;
        try {
            class_1044 texture = this.field_22787.method_1531().method_4619(background);
            if (texture != null) {
                texture.method_4527(true, true);
                filteredBackground = background;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Called after drawBackground and before any menu element, so the dim covers only the
     * background.
     */
    private void drawDim(class_332 ctx) {
        MenuBackgroundManager.drawBackgroundDim(ctx, this.field_22789, this.field_22790);
    }

    private void openMultiplayer() {
        if (this.field_22787 == null) return;
        EnoughSoundPlayer.playScroll();
        // Passes this screen to the new one so it can return here.
        this.field_22787.method_1507(new class_500(this));
    }

    private void openSingleplayer() {
        if (this.field_22787 == null) return;
        EnoughSoundPlayer.playScroll();
        this.field_22787.method_1507(new class_526(this));
    }

    private void openOptions() {
        if (this.field_22787 == null) return;
        EnoughSoundPlayer.playScroll();
        this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690));
    }

    private void quitGame() {
        if (this.field_22787 == null) return;
        // Uses the event sound instead of the scroll sound the other actions play.
        EnoughSoundPlayer.playEvent();
        this.field_22787.method_1490();
    }

    private void openAccountManager() {
        if (this.field_22787 == null) return;
        EnoughSoundPlayer.playScroll();
        this.field_22787.method_1507(new AccountSwitcherScreen(this));
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only button 0 is tested against the menu; other buttons go straight to the superclass.
        if (button == 0) {
            updateVirtualScreen();
            // The slide offset is computed the same way as during render so clicks line up with
            // the animated positions.
            float yOffset = animation.slideOffset(layoutScale());
            float virtualMouseX = ScreenScaleUtil.screenToVirtual(mouseX);
            float virtualMouseY = ScreenScaleUtil.screenToVirtual(mouseY);
            float scale = layoutScale();
            String backgroundLabel = ClientLanguage.text("ui.main_menu.choose_background", "Выбрать фон");
            // Repeats the geometry of renderBackgroundPickerButton; the two must stay in step or
            // the drawn pill and its click area drift apart.
            float pickerW = CustomFontRenderer.getTextWidth(backgroundLabel, 5.8f * scale,
                    CustomFontRenderer.FontWeight.SEMIBOLD) + 30f * scale;
            float pickerH = 18f * scale;
            float pickerX = virtualWidth * 0.5f - pickerW * 0.5f;
            float pickerY = virtualHeight - 27f * scale;
            // Checked first, so the picker wins over any other element it overlaps.
            if (virtualMouseX >= pickerX && virtualMouseX <= pickerX + pickerW
                    && virtualMouseY >= pickerY && virtualMouseY <= pickerY + pickerH) {
                EnoughSoundPlayer.playScroll();
                this.field_22787.method_1507(new BackgroundPickerScreen(this));
                return true;
            }
            float socialSize = 18f * scale;
            float socialGap = 4f * scale;
            float socialX = virtualWidth * 0.5f - (socialSize * 3f + socialGap * 2f) * 0.5f;
            float fullH = 19.5f * scale;
            float rowY = virtualHeight * 0.5f - 4f * scale + (fullH + 4f * scale) * 3f + 1f * scale;
            // Adds yOffset here where render subtracts it from the mouse; both compare the same
            // relative positions.
            float socialY = rowY + fullH + 7f * scale + yOffset;
            // One vertical band test covers all three icons, followed by three horizontal slot
            // tests in left-to-right order.
            if (virtualMouseY >= socialY && virtualMouseY <= socialY + socialSize) {
                if (virtualMouseX >= socialX && virtualMouseX <= socialX + socialSize) {
                    openUrl(DISCORD_URL);
                    return true;
                }
                float telegramX = socialX + socialSize + socialGap;
                if (virtualMouseX >= telegramX && virtualMouseX <= telegramX + socialSize) {
                    openUrl(TELEGRAM_URL);
                    return true;
                }
                float languageX = socialX + (socialSize + socialGap) * 2f;
                if (virtualMouseX >= languageX && virtualMouseX <= languageX + socialSize) {
                    EnoughSoundPlayer.playScroll();
                    this.field_22787.method_1507(new LanguagePickerScreen(this));
                    return true;
                }
            }
            // Menu buttons get the mouse shifted back by the slide offset, as in render; the first
            // button that reports a click ends the search.
            for (MainMenuButton menuButton : buttons) {
                if (menuButton.click(virtualMouseX, virtualMouseY - yOffset)) return true;
            }
        }
        // Unhandled clicks, including misses with button 0, fall through to the superclass.
        return super.method_25402(mouseX, mouseY, button);
    }

    private void openUrl(String url) {
        EnoughSoundPlayer.playScroll();
        // URI.create throws IllegalArgumentException on malformed text, so the URL constants must
        // stay valid URIs.
        class_156.method_668().method_673(URI.create(url));
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
