// Stand-in for Minecraft 1.21.4 class_329 (InGameHud): the in-world overlay; it draws nothing itself but hands text parts (chat, boss bars, sidebar title and lines, Tab list, debug, action bar) to the draw context, names its pumpkin and portal overlays and the crosshair in the client's drawn list, and ends with Fabric's HUD callback.
package net.minecraft;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public class class_329 {
    private static final class_2960 PUMPKIN_BLUR = class_2960.method_60655("minecraft", "textures/misc/pumpkinblur.png");
    private final class_310 field_2035;
    private final class_355 field_2015;
    private final class_338 chatHud;
    private final class_337 bossBarHud;
    private final class_340 debugHud;
    private int ticks;
    private class_2561 overlayMessage;
    private int overlayRemaining;

    public class_329(class_310 client) {
        this.field_2035 = client;
        this.field_2015 = new class_355(client);
        this.chatHud = new class_338(client);
        this.bossBarHud = new class_337(client);
        this.debugHud = new class_340(client);
    }

    public class_338 method_1743() { return chatHud; }

    public int method_1738() { return ticks; }

    public class_340 debugHud() { return debugHud; }

    public class_337 method_1740() { return bossBarHud; }

    /**
     * The paused flag is ignored here, so ticks and the overlay countdown advance even while
     * paused; Minecraft skips that per-tick update when paused.
     */
    public void method_1821(boolean paused) {
        ticks++;
        if (overlayRemaining > 0) overlayRemaining--;
    }

    /**
     * The tinted flag is ignored here, and the message is always drawn in white; Minecraft keeps
     * the flag and tints the overlay text by it.
     */
    public void method_1758(class_2561 message, boolean tinted) {
        overlayMessage = message;
        overlayRemaining = 60;
    }

    public void method_1753(class_332 context, class_9779 tickCounter) {
        class_310 client = field_2035;
        if (!client.field_1690.field_1842) {
            miscOverlays(context, tickCounter);
            method_1736(context, tickCounter);
            method_55805(context, tickCounter);
            class_266 sidebar = client.field_1687 == null ? null : client.field_1687.method_8428().method_1189(class_8646.field_45157);
            if (sidebar != null) method_1757(context, sidebar);
            bossBarHud.method_1796(context);
            if (overlayRemaining > 0 && overlayMessage != null) {
                context.method_27534(client.field_1772, overlayMessage, context.method_51421() / 2, context.method_51443() - 68, 0xFFFFFF);
            }
        }
        class_1041 window = client.method_22683();
        int mouseX = (int) (client.field_1729.method_1603() * window.method_4486() / Math.max(1, window.method_4489()));
        int mouseY = (int) (client.field_1729.method_1604() * window.method_4502() / Math.max(1, window.method_4506()));
        chatHud.method_1805(context, ticks, mouseX, mouseY, chatHud.method_1819());
        method_55804(context, tickCounter);
        if (debugHud.method_53536()) debugHud.method_1846(context);
        HudRenderCallback.EVENT.invoker().onHudRender(context, tickCounter);
    }

    private void method_55805(class_332 context, class_9779 tickCounter) {
        if (field_2035.field_1724 == null) return;
        context.fills.clear();
        method_1759(context, tickCounter);
        // A fill over a hotbar slot (x from width / 2 - 88, 20 apart, y height - 19) is named in the client's drawn list as its tint.
        for (int[] fill : context.fills) {
            int slot = Math.floorDiv(fill[0] - (context.method_51421() / 2 - 88), 20);
            if (slot >= 0 && slot < 9 && fill[1] == context.method_51443() - 19) field_2035.drawn.add(String.format("hotbar slot %d tint #%08x", slot, fill[2]));
        }
        method_1760(context);
        method_1754(context, context.method_51421() / 2 - 91);
        method_56136(context, tickCounter);
    }

    /**
     * Empty here, so no fill comes from it and the hotbar loop above finds no slot tint, whereas
     * Minecraft's method draws part of the HUD.
     */
    private void method_1759(class_332 context, class_9779 tickCounter) {}

    private void method_1760(class_332 context) {}

    private void method_1754(class_332 context, int x) {}

    private void method_56136(class_332 context, class_9779 tickCounter) {}

    // The crosshair in first person; F3's axes take its place while the debug screen shows.
    private void method_1736(class_332 context, class_9779 tickCounter) {
        if (field_2035.field_1690.method_31044().method_31034()) field_2035.drawn.add(debugHud.method_53536() ? "debug crosshair" : "crosshair");
    }

    // The pumpkin overlay in first person with a carved pumpkin worn, the portal overlay while the player's nausea lasts.
    private void miscOverlays(class_332 context, class_9779 tickCounter) {
        class_746 player = field_2035.field_1724;
        if (player == null) return;
        if (field_2035.field_1690.method_31044().method_31034() && String.valueOf(player.method_6118(class_1304.field_6169).method_7909()).equals("minecraft:carved_pumpkin")) {
            method_31977(context, PUMPKIN_BLUR, 1.0F);
        }
        float nausea = class_3532.method_16439(tickCounter.method_60637(false), player.lastNauseaIntensity, player.nauseaIntensity);
        if (nausea > 0.0F) method_1746(context, nausea);
    }

    private void method_1746(class_332 context, float nauseaStrength) { field_2035.drawn.add("portal overlay"); }

    private void method_31977(class_332 context, class_2960 texture, float opacity) { field_2035.drawn.add("overlay " + texture); }

    private void method_1757(class_332 context, class_266 objective) {
        int y = context.method_51443() / 3;
        context.method_27534(field_2035.field_1772, objective.method_1114(), context.method_51421() - 60, y, 0xFFFFFF);
        for (String line : field_2035.field_1687.method_8428().holders(objective)) context.method_25303(field_2035.field_1772, line, context.method_51421() - 110, y += 9, 0xFFFFFF);
    }

    private void method_55804(class_332 context, class_9779 tickCounter) {
        class_310 client = field_2035;
        boolean singleplayerAlone = client.method_1542() && (client.method_1562() == null || client.method_1562().method_45732().size() <= 1);
        if (!client.field_1690.field_1907.method_1434() || singleplayerAlone || client.field_1687 == null) {
            field_2015.method_1921(false);
            return;
        }
        field_2015.method_1921(true);
        class_269 scoreboard = client.field_1687.method_8428();
        field_2015.method_1919(context, context.method_51421(), scoreboard, scoreboard.method_1189(class_8646.field_45156));
    }
}
