/*
 * Runs the client-tools panel for the friend list: each name from FriendRepo.listFriends() becomes
 * a row, and the side panel offers a nickname box with Add and Delete buttons. Rows are drawn with
 * the player's skin head when that player appears in the current server's player list, and with a
 * lettered tile when not. renderActions and handleActionClick share one vertical layout, so their
 * offsets must change together. Add and delete go through FriendRepo and then update the inherited
 * selectedId, the name box and the status line.
 */
package fun.quasaza.ui.clienttools;

import fun.quasaza.systems.friends.FriendRepo;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.images.Draw;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_640;

public class FriendsScreen extends ClientToolScreen {
    public static final String ICON = "\uf104";
    private final TextBox nameBox = new TextBox("name", "", ClientLanguage.text("ui.client_tools.friends.name_placeholder", "Nickname"));

    public FriendsScreen() {
        super("Friends");
    }

    @Override
    protected String icon() {
        return ICON;
    }

    @Override
    protected String title() {
        return ClientLanguage.text("ui.client_tools.friends.title", "Friends");
    }

    @Override
    protected String statusText(int visibleRows) {
        // The total counts every stored friend, while visibleRows is what the list shows, so both
        // numbers differ whenever rows are hidden.
        int total = FriendRepo.listFriends().size();
        return String.format(ClientLanguage.text("ui.client_tools.friends.status", "%d shown / %d total"), visibleRows, total);
    }

    @Override
    protected String emptyText() {
        return ClientLanguage.text("ui.client_tools.friends.empty", "No friends found");
    }

    @Override
    protected List<ToolRow> rows() {
        List<ToolRow> rows = new ArrayList<>();
        for (String friend : FriendRepo.listFriends()) {
            // The friend name is both id and title, so deleteFriend passes row.id() to FriendRepo
            // unchanged.
            rows.add(new ToolRow(friend, friend, ClientLanguage.text("ui.client_tools.friends.row_subtitle", "Friend"), ICON));
        }
        return rows;
    }

    @Override
    protected void onRowSelected(ToolRow row) {
        if (row == null) return;
        nameBox.setText(row.title());
    }

    @Override
    protected void drawRowIcon(class_332 ctx, Layout l, ToolRow row, float x, float y, boolean selected, float hover, float alpha) {
        float size = 17f * l.scale();
        float avatarX = x + 6.0f * l.scale();
        // The avatar sits 6 units in and 6.5 down at scale 1 and is 17 square, so it ends at x+23;
        // rowTextOffset then starts the text at x+33, leaving a 10-unit gap.
        float avatarY = y + 6.5f * l.scale();
        class_2960 skin = findOnlineSkin(row.title());
        if (skin != null) {
            // The frame is 1 unit larger than the head on each side, and its white tint goes from
            // 0.14 alpha up to 0.24 at full hover, or to 0.30 when the row is selected.
            RenderUtil.drawRoundedRect(ctx, avatarX - 1.0f * l.scale(), avatarY - 1.0f * l.scale(), size + 2.0f * l.scale(), size + 2.0f * l.scale(), 6.0f * l.scale(), RenderUtil.withAlpha(0xFFFFFF, alpha * (selected ? 0.30f : 0.14f + hover * 0.10f)));
            Draw.imagePlayerHeadRounded(ctx, skin, avatarX, avatarY, size, 5.0f * l.scale(), alpha);
            return;
        }

        // No online skin: draw a placeholder tile with the first letter of the name
        int bg = RenderUtil.lerpColor(RenderUtil.withAlpha(MenuScreen.SETTING_INPUT_BG, alpha * 0.82f), RenderUtil.withAlpha(0xFFFFFF, alpha * 0.14f), selected ? 1.0f : hover * 0.65f);
        RenderUtil.drawRoundedRect(ctx, avatarX, avatarY, size, size, 5.0f * l.scale(), bg);
        // Blank names get "?" so substring(0, 1) is never called on an empty string; other names
        // show their first character in upper case.
        String letter = row.title().isBlank() ? "?" : row.title().substring(0, 1).toUpperCase(Locale.ROOT);
        CustomFontRenderer.drawCenteredText(ctx, letter, avatarX + size * 0.5f, avatarY + size * 0.5f - 3.9f * l.scale(), 7.1f * l.scale(), RenderUtil.withAlpha(-724486, alpha * 0.92f), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    @Override
    protected float rowTextOffset(Layout l, ToolRow row) {
        return 33.0f * l.scale();
    }

    @Override
    protected void renderActions(class_332 ctx, Layout layout, int mx, int my, float alpha) {
        float s = layout.scale();
        float x = layout.actionX() + 10.0f * s;
        float y = layout.actionY() + 10.0f * s;
        float w = layout.actionW() - 20.0f * s;
        drawSectionTitle(ctx, x, y, ClientLanguage.text("ui.client_tools.friends.editor", "Friend"), alpha, s);
        y += 14.0f * s;
        drawFieldLabel(ctx, x, y, ClientLanguage.text("ui.client_tools.friends.name", "Name"), alpha, s);
        y += 9.0f * s;
        drawTextBox(ctx, nameBox, x, y, w, 18.0f * s, alpha, mx, my, false);
        y += 26.0f * s;
        // Add is enabled only for a non-blank name and Delete only with a selected row;
        // clickButton gets the same conditions so drawing and clicks agree.
        drawButton(ctx, "friends_add", ClientLanguage.text("ui.client_tools.add", "Add"), "\uf111", x, y, w, 18.0f * s, !nameBox.text().isBlank(), mx, my, alpha);
        y += 22.0f * s;
        drawButton(ctx, "friends_delete", ClientLanguage.text("ui.client_tools.delete", "Delete"), "\uf10f", x, y, w, 18.0f * s, selectedRow() != null, mx, my, alpha);
    }

    @Override
    protected boolean handleActionClick(float mx, float my, Layout layout) {
        float s = layout.scale();
        float x = layout.actionX() + 10.0f * s;
        // With scale 1 the text box sits at +33 to +51, Add at +59 and Delete at +81, each 18
        // high, matching the +10, +14 and +9 steps in renderActions.
        float y = layout.actionY() + 33.0f * s;
        float w = layout.actionW() - 20.0f * s;
        if (clickTextBox(nameBox, mx, my, x, y, w, 18.0f * s)) return true;
        y += 26.0f * s;
        if (clickButton("friends_add", mx, my, x, y, w, 18.0f * s, !nameBox.text().isBlank())) {
            addFriend();
            return true;
        }
        y += 22.0f * s;
        if (clickButton("friends_delete", mx, my, x, y, w, 18.0f * s, selectedRow() != null)) {
            deleteFriend();
            return true;
        }
        return false;
    }

    private void addFriend() {
        String name = nameBox.text();
        if (name.isBlank()) {
            notifyStatus(ClientLanguage.text("ui.client_tools.friends.name_required", "Enter nickname"), false);
            return;
        }
        if (FriendRepo.addFriend(name)) {
            // The selection is set to the lower-cased typed name, so typing "Steve" sets
            // selectedId to "steve"; the box is then cleared for the next entry.
            selectedId = name.toLowerCase(Locale.ROOT);
            nameBox.setText("");
            notifyStatus(ClientLanguage.text("ui.client_tools.friends.added", "Friend added"), true);
        } else {
            // A false result from addFriend is always reported as the name already being a friend.
            notifyStatus(ClientLanguage.text("ui.client_tools.friends.exists", "Already in friends"), false);
        }
    }

    private void deleteFriend() {
        ToolRow row = selectedRow();
        if (row == null) return;
        if (FriendRepo.removeFriend(row.id())) {
            nameBox.setText("");
            // The selection and box are both cleared after removal so the deleted name is not left
            // selected or ready to resubmit.
            selectedId = "";
            notifyStatus(ClientLanguage.text("ui.client_tools.friends.removed", "Friend removed"), true);
        } else {
            notifyStatus(ClientLanguage.text("ui.client_tools.friends.missing", "Friend not found"), false);
        }
    }

    private void drawSectionTitle(class_332 ctx, float x, float y, String text, float alpha, float scale) {
        CustomFontRenderer.drawText(ctx, text, x, y, 7.2f * scale, RenderUtil.withAlpha(-724486, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    private void drawFieldLabel(class_332 ctx, float x, float y, String text, float alpha, float scale) {
        CustomFontRenderer.drawText(ctx, text, x, y, 5.8f * scale, RenderUtil.withAlpha(-8554614, alpha * 0.9f), CustomFontRenderer.FontWeight.REGULAR);
    }

    // Looks up the skin texture of a player with this name in the current server's player list
    private class_2960 findOnlineSkin(String name) {
        class_310 client = class_310.method_1551();
        // Returns null when there is no client, no player-list source (method_1562) or no usable
        // name, so callers fall back to the lettered tile.
        if (client == null || client.method_1562() == null || name == null || name.isBlank()) return null;
        for (class_640 entry : client.method_1562().method_2880()) {
            // Entries without a profile, or whose profile name differs ignoring case, are skipped.
            if (entry.method_2966() == null || !name.equalsIgnoreCase(entry.method_2966().getName())) continue;
            try {
                // The first matching entry decides: if reading its texture throws, null is
                // returned at once and later entries are not checked.
                return entry.method_52810().comp_1626();
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }
}
