/*
 * Lists the active GPS waypoints as rows beside an editor panel where a point can be named, given
 * X/Y/Z, filled from the player's position, saved or deleted. Rows are rebuilt from
 * GpsSystem.listActiveWaypoints on every call, and each row id is the waypoint's activeIndex as
 * text. The inherited selectedId holds that id, and selectedWaypoint maps it back by scanning the
 * list again. The four text boxes are the shared state: selecting a row fills them and saving
 * reads them. renderActions and handleActionClick lay out the same controls at matching offsets,
 * so any geometry change must be made in both.
 */
package fun.quasaza.ui.clienttools;

import fun.quasaza.systems.gps.GpsSystem;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2338;
import net.minecraft.class_332;

public class GpsScreen extends ClientToolScreen {

    public static final String ICON = "\uf101";

    private final TextBox nameBox = new TextBox("name", "", ClientLanguage.text("ui.client_tools.gps.name_placeholder", "Point name"));
    private final TextBox xBox = new TextBox("x", "", "X");
    private final TextBox yBox = new TextBox("y", "", "Y");
    private final TextBox zBox = new TextBox("z", "", "Z");

    public GpsScreen() {
        super("GPS");
    }

    @Override
    protected String icon() {
        return ICON;
    }

    @Override
    protected String title() {
        return ClientLanguage.text("ui.client_tools.gps.title", "GPS");
    }

    @Override
    protected String statusText(int visibleRows) {
        String scope = GpsSystem.getInstance().currentScopeLabel();
        // Labels longer than 30 characters become their first 27 characters plus "...", so the
        // result is exactly 30 characters; a 40-character label ends up as 27 + 3.
        if (scope.length() > 30) scope = scope.substring(0, 27) + "...";
        // The localized template must take an int and then a string, in that order, or
        // String.format throws.
        return String.format(ClientLanguage.text("ui.client_tools.gps.status", "%d shown - %s"), visibleRows, scope);
    }

    @Override
    protected String emptyText() {
        return ClientLanguage.text("ui.client_tools.gps.empty", "No waypoints found");
    }

    @Override
    protected List<ToolRow> rows() {
        List<ToolRow> rows = new ArrayList<>();
        // Row ids are activeIndex values as strings, which is the form selectedWaypoint parses
        // back.
        for (GpsSystem.WaypointView waypoint : GpsSystem.getInstance().listActiveWaypoints()) {
            // The int casts truncate toward zero, so a waypoint at -3.7 shows as -3. The distance
            // goes through a %d template, so it is shown as a whole number.
            String subtitle = String.format("%d %d %d - %s",
                    (int) waypoint.x(), (int) waypoint.y(), (int) waypoint.z(),
                    String.format(ClientLanguage.text("ui.client_tools.gps.distance", "%d blocks"), waypoint.distance()));
            // Event waypoints get the localized prefix, for example "Event - 10 64 -3 - 120
            // blocks".
            if (waypoint.event()) {
                subtitle = ClientLanguage.text("ui.client_tools.gps.event", "Event") + " - " + subtitle;
            }
            rows.add(new ToolRow(String.valueOf(waypoint.activeIndex()), waypoint.name(), subtitle, "\uf147"));
        }
        return rows;
    }

    @Override
    protected void onRowSelected(ToolRow row) {
        // The waypoint is found through selectedId, not through the row argument.
        GpsSystem.WaypointView waypoint = selectedWaypoint();
        if (waypoint == null) return;
        nameBox.setText(waypoint.name());
        // Coordinates are truncated to ints here, so saving without editing stores the
        // whole-number values rather than the original fractions.
        xBox.setText(String.valueOf((int) waypoint.x()));
        yBox.setText(String.valueOf((int) waypoint.y()));
        zBox.setText(String.valueOf((int) waypoint.z()));
    }

    @Override
    protected void renderActions(class_332 ctx, Layout layout, int mx, int my, float alpha) {
        // Every size and offset below is multiplied by the layout scale s.
        float s = layout.scale();
        float x = layout.actionX() + 10f * s;
        float y = layout.actionY() + 10f * s;
        float w = layout.actionW() - 20f * s;

        drawSectionTitle(ctx, x, y, ClientLanguage.text("ui.client_tools.gps.editor", "Waypoint"), alpha, s);
        y += 14f * s;
        drawFieldLabel(ctx, x, y, ClientLanguage.text("ui.client_tools.gps.name", "Name"), alpha, s);
        y += 9f * s;
        drawTextBox(ctx, nameBox, x, y, w, 18f * s, alpha, mx, my, false);
        // The name box sits at actionY + 33·s (10 + 14 + 9), and handleActionClick starts its
        // hit-testing at that same offset.
        y += 26f * s;

        float gap = 5f * s;
        // Three equal boxes fill the width less two gaps; for example w=200 and s=1 gives
        // (200−10)/3 ≈ 63.3 each, placed at x, x+68.3 and x+136.7.
        float coordW = (w - gap * 2f) / 3f;
        drawTextBox(ctx, xBox, x, y, coordW, 18f * s, alpha, mx, my, false);
        drawTextBox(ctx, yBox, x + coordW + gap, y, coordW, 18f * s, alpha, mx, my, false);
        drawTextBox(ctx, zBox, x + (coordW + gap) * 2f, y, coordW, 18f * s, alpha, mx, my, false);
        y += 26f * s;

        // Current Pos is always enabled, Add / Update only when canSave holds, and Delete only
        // while a waypoint is selected.
        drawButton(ctx, "gps_current", ClientLanguage.text("ui.client_tools.gps.current_pos", "Current Pos"),
                "\uf13c", x, y, w, 17f * s, true, mx, my, alpha);
        y += 20f * s;
        drawButton(ctx, "gps_add", ClientLanguage.text("ui.client_tools.gps.add_update", "Add / Update"),
                "\uf111", x, y, w, 17f * s, canSave(), mx, my, alpha);
        y += 20f * s;
        drawButton(ctx, "gps_delete", ClientLanguage.text("ui.client_tools.delete", "Delete"),
                "\uf10f", x, y, w, 17f * s, selectedWaypoint() != null, mx, my, alpha);
    }

    @Override
    protected boolean handleActionClick(float mx, float my, Layout layout) {
        float s = layout.scale();
        float x = layout.actionX() + 10f * s;
        // The 33 here is the 10 + 14 + 9 offset used in renderActions and must stay in sync with
        // it.
        float y = layout.actionY() + 33f * s;
        float w = layout.actionW() - 20f * s;

        // Hit-testing stops at the first control that takes the click, in drawing order.
        if (clickTextBox(nameBox, mx, my, x, y, w, 18f * s)) return true;
        y += 26f * s;
        float gap = 5f * s;
        float coordW = (w - gap * 2f) / 3f;
        if (clickTextBox(xBox, mx, my, x, y, coordW, 18f * s)) return true;
        if (clickTextBox(yBox, mx, my, x + coordW + gap, y, coordW, 18f * s)) return true;
        if (clickTextBox(zBox, mx, my, x + (coordW + gap) * 2f, y, coordW, 18f * s)) return true;
        y += 26f * s;
        if (clickButton("gps_current", mx, my, x, y, w, 17f * s, true)) {
            useCurrentPos();
            return true;
        }
        y += 20f * s;
        if (clickButton("gps_add", mx, my, x, y, w, 17f * s, canSave())) {
            saveWaypoint();
            return true;
        }
        y += 20f * s;
        if (clickButton("gps_delete", mx, my, x, y, w, 17f * s, selectedWaypoint() != null)) {
            deleteWaypoint();
            return true;
        }
        return false;
    }

    /**
     * Only checks that the boxes are non-blank; whether the numbers parse is checked later in
     * saveWaypoint.
     */
    private boolean canSave() {
        return !nameBox.text().isBlank() && !xBox.text().isBlank()
                && !yBox.text().isBlank() && !zBox.text().isBlank();
    }

    private void useCurrentPos() {
        class_2338 pos = GpsSystem.getInstance().currentPlayerBlockPos();
        // Without a player position a failure status is shown and the boxes stay unchanged.
        if (pos == null) {
            notifyStatus(ClientLanguage.text("ui.client_tools.gps.no_player", "Player position unavailable"), false);
            return;
        }
        // A default name is set only when the box is blank, so a name the user typed is kept.
        if (nameBox.text().isBlank()) nameBox.setText(ClientLanguage.text("ui.client_tools.gps.default_name", "Point"));
        // The three position components are written into xBox, yBox and zBox in that order.
        xBox.setText(String.valueOf(pos.method_10263()));
        yBox.setText(String.valueOf(pos.method_10264()));
        zBox.setText(String.valueOf(pos.method_10260()));
        notifyStatus(ClientLanguage.text("ui.client_tools.gps.coords_filled", "Coordinates filled"), true);
    }

    private void saveWaypoint() {
        String name = nameBox.text();
        if (name.isBlank()) {
            notifyStatus(ClientLanguage.text("ui.client_tools.gps.name_required", "Enter waypoint name"), false);
            return;
        }
        // All three boxes are parsed before checking, so a failure in any one of them rejects the
        // save.
        Double x = parseNumber(xBox.text());
        Double y = parseNumber(yBox.text());
        Double z = parseNumber(zBox.text());
        if (x == null || y == null || z == null) {
            notifyStatus(ClientLanguage.text("ui.client_tools.gps.coords_invalid", "Invalid coordinates"), false);
            return;
        }
        GpsSystem.getInstance().addOrReplaceWaypoint(name, x, y, z);
        notifyStatus(ClientLanguage.text("ui.client_tools.gps.saved", "Waypoint saved"), true);
        // The saved waypoint is selected again by name, case-insensitively, taking the first match
        // in list order.
        for (GpsSystem.WaypointView waypoint : GpsSystem.getInstance().listActiveWaypoints()) {
            if (waypoint.name().equalsIgnoreCase(name)) {
                selectedId = String.valueOf(waypoint.activeIndex());
                break;
            }
        }
    }

    private void deleteWaypoint() {
        GpsSystem.WaypointView waypoint = selectedWaypoint();
        if (waypoint == null) return;
        if (GpsSystem.getInstance().removeActiveWaypoint(waypoint.activeIndex())) {
            // The selection is cleared so the removed index no longer counts as selected; the text
            // boxes keep their contents.
            selectedId = "";
            notifyStatus(ClientLanguage.text("ui.client_tools.gps.deleted", "Waypoint deleted"), true);
        } else {
            notifyStatus(ClientLanguage.text("ui.client_tools.gps.delete_fail", "Delete failed"), false);
        }
    }

    private GpsSystem.WaypointView selectedWaypoint() {
        // Returns null for a blank id, a non-numeric id (NumberFormatException is caught) or an
        // index no longer in the active list.
        if (selectedId.isBlank()) return null;
        try {
            int activeIndex = Integer.parseInt(selectedId);
            for (GpsSystem.WaypointView waypoint : GpsSystem.getInstance().listActiveWaypoints()) {
                if (waypoint.activeIndex() == activeIndex) return waypoint;
            }
        } catch (NumberFormatException ignored) {}
        return null;
    }

    /**
     * Trims the input and accepts a comma as the decimal mark, so " 12,5 " parses as 12.5. Any
     * exception, including one from a null input, yields null.
     */
    private Double parseNumber(String raw) {
        try {
            return Double.parseDouble(raw.trim().replace(',', '.'));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Section titles use 7.2·scale semibold text in the light colour.
     */
    private void drawSectionTitle(class_332 ctx, float x, float y, String text, float alpha, float scale) {
        CustomFontRenderer.drawText(ctx, text, x, y, 7.2f * scale,
                RenderUtil.withAlpha(0xFFF4F1FA, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    /**
     * Field labels are smaller regular text in a muted colour, drawn at 90% of the given alpha.
     */
    private void drawFieldLabel(class_332 ctx, float x, float y, String text, float alpha, float scale) {
        CustomFontRenderer.drawText(ctx, text, x, y, 5.8f * scale,
                RenderUtil.withAlpha(0xFF7D778A, alpha * 0.9f), CustomFontRenderer.FontWeight.REGULAR);
    }
}
