/*
 * Runs the client-tools panel for saved configs: the list shows each name from
 * ConfigSystem.listConfigs(), and the side panel holds a name box plus save, save-as, load, delete
 * and open-folder buttons. renderActions draws the panel and handleActionClick hit-tests it, so
 * both walk the same vertical offsets and must be edited together. Each action calls ConfigSystem,
 * then sets the inherited selectedId and the name box from getLastConfigName() and reports the
 * result through notifyStatus and a HUD notification. onOpen initializes ConfigSystem before
 * anything reads it, and picking a row copies its name into the box.
 */
package fun.quasaza.ui.clienttools;

import fun.quasaza.systems.config.ConfigSystem;
import fun.quasaza.systems.hud.HudNotificationCenter;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.system.ClientLanguage;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_332;

public class ConfigsScreen extends ClientToolScreen {
    public static final String ICON = "\uf110";
    /**
     * Shared by drawing, hit-testing and save-as, so the text a user types is the name passed to
     * saveAs.
     */
    private final TextBox nameBox = new TextBox("config", "", ClientLanguage.text("ui.client_tools.configs.name_placeholder", "Config name"));

    public ConfigsScreen() {
        super("Configs");
    }

    @Override
    protected void onOpen() {
        // initialize() runs before getLastConfigName() so the box is filled from a set-up
        // ConfigSystem each time the screen opens.
        ConfigSystem.getInstance().initialize();
        nameBox.setText(ConfigSystem.getInstance().getLastConfigName());
    }

    @Override
    protected String icon() {
        return ICON;
    }

    @Override
    protected String title() {
        return ClientLanguage.text("ui.client_tools.configs.title", "Configs");
    }

    @Override
    protected String statusText(int visibleRows) {
        String active = ConfigSystem.getInstance().getLastConfigName();
        // The localized pattern takes the row count first and the active name second, e.g. 3 rows
        // with "pvp" active gives "3 shown - active: pvp".
        return String.format(ClientLanguage.text("ui.client_tools.configs.status", "%d shown - active: %s"), visibleRows, active);
    }

    @Override
    protected String emptyText() {
        return ClientLanguage.text("ui.client_tools.configs.empty", "No configs found");
    }

    @Override
    protected List<ToolRow> rows() {
        ConfigSystem cfg = ConfigSystem.getInstance();
        List<ToolRow> rows = new ArrayList<>();
        String active = cfg.getLastConfigName();
        for (String config : cfg.listConfigs()) {
            // The match ignores case, so a list entry "PvP" is still marked active when the last
            // config name is "pvp".
            boolean isActive = config.equalsIgnoreCase(active);
            String subtitle = isActive
                    ? ClientLanguage.text("ui.client_tools.configs.active", "Active config")
                    : ClientLanguage.text("ui.client_tools.configs.saved", "Saved config");
            // The config name serves as both row id and title, which is why load and delete can
            // pass row.id() straight to ConfigSystem.
            rows.add(new ToolRow(config, config, subtitle, ICON));
        }
        return rows;
    }

    @Override
    protected void onRowSelected(ToolRow row) {
        if (row == null) return;
        nameBox.setText(row.title());
    }

    @Override
    protected void renderActions(class_332 ctx, Layout layout, int mx, int my, float alpha) {
        float s = layout.scale();
        float x = layout.actionX() + 10.0f * s;
        // Title at +10, then +14 for the label and +9 for the box puts the text box at actionY+33,
        // the start value handleActionClick uses.
        float y = layout.actionY() + 10.0f * s;
        float w = layout.actionW() - 20.0f * s;
        drawSectionTitle(ctx, x, y, ClientLanguage.text("ui.client_tools.configs.editor", "Config"), alpha, s);
        y += 14.0f * s;
        drawFieldLabel(ctx, x, y, ClientLanguage.text("ui.client_tools.configs.name", "Name"), alpha, s);
        y += 9.0f * s;
        drawTextBox(ctx, nameBox, x, y, w, 18.0f * s, alpha, mx, my, false);
        y += 26.0f * s;
        drawButton(ctx, "cfg_save_current", ClientLanguage.text("ui.client_tools.configs.save_current", "Save Current"), "\uf10e", x, y, w, 17.0f * s, true, mx, my, alpha);
        y += 20.0f * s;
        // The enabled flags here must match those passed to clickButton, or a button could look
        // disabled yet still respond, or the reverse.
        drawButton(ctx, "cfg_save_as", ClientLanguage.text("ui.client_tools.configs.save_as", "Save As"), "\uf111", x, y, w, 17.0f * s, !nameBox.text().isBlank(), mx, my, alpha);
        y += 20.0f * s;
        drawButton(ctx, "cfg_load", ClientLanguage.text("ui.client_tools.configs.load", "Load"), "\uf11b", x, y, w, 17.0f * s, selectedRow() != null, mx, my, alpha);
        y += 20.0f * s;
        drawButton(ctx, "cfg_delete", ClientLanguage.text("ui.client_tools.delete", "Delete"), "\uf10f", x, y, w, 17.0f * s, selectedRow() != null, mx, my, alpha);
        y += 20.0f * s;
        drawButton(ctx, "cfg_folder", ClientLanguage.text("ui.client_tools.configs.open_folder", "Open Folder"), "\uf110", x, y, w, 17.0f * s, true, mx, my, alpha);
    }

    @Override
    protected boolean handleActionClick(float mx, float my, Layout layout) {
        float s = layout.scale();
        float x = layout.actionX() + 10.0f * s;
        // Begins at the text box because it is the first clickable item; with scale 1 the box
        // spans +33 to +51, and the buttons start at +59, +79, +99, +119 and +139, each 17 high.
        float y = layout.actionY() + 33.0f * s;
        float w = layout.actionW() - 20.0f * s;
        // A click that hits the box is consumed here and never reaches the buttons below it.
        if (clickTextBox(nameBox, mx, my, x, y, w, 18.0f * s)) return true;
        y += 26.0f * s;
        if (clickButton("cfg_save_current", mx, my, x, y, w, 17.0f * s, true)) {
            saveCurrent();
            return true;
        }
        y += 20.0f * s;
        if (clickButton("cfg_save_as", mx, my, x, y, w, 17.0f * s, !nameBox.text().isBlank())) {
            saveAs();
            return true;
        }
        y += 20.0f * s;
        if (clickButton("cfg_load", mx, my, x, y, w, 17.0f * s, selectedRow() != null)) {
            loadSelected();
            return true;
        }
        y += 20.0f * s;
        if (clickButton("cfg_delete", mx, my, x, y, w, 17.0f * s, selectedRow() != null)) {
            deleteSelected();
            return true;
        }
        y += 20.0f * s;
        if (clickButton("cfg_folder", mx, my, x, y, w, 17.0f * s, true)) {
            openFolder();
            return true;
        }
        return false;
    }

    private void saveCurrent() {
        ConfigSystem cfg = ConfigSystem.getInstance();
        if (cfg.saveCurrent()) {
            // The selection and box take the name ConfigSystem reports back instead of a local
            // value, so the row highlighted is the one it recorded as active.
            selectedId = cfg.getLastConfigName();
            nameBox.setText(selectedId);
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.saved_ok", "Config saved"), true);
            HudNotificationCenter.config("Сохранён конфиг " + selectedId);
        } else {
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.save_fail", "Save failed"), false);
            HudNotificationCenter.warning("Не удалось сохранить конфигурацию");
        }
    }

    private void saveAs() {
        ConfigSystem cfg = ConfigSystem.getInstance();
        String name = nameBox.text();
        // Repeats the button's blank check, so an empty name never reaches saveAs even if this is
        // called while the button is disabled.
        if (name.isBlank()) {
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.name_required", "Enter config name"), false);
            return;
        }
        if (cfg.saveAs(name)) {
            // The stored name comes from ConfigSystem, not the typed text, so any change it makes
            // to the name is what the list selects.
            selectedId = cfg.getLastConfigName();
            nameBox.setText(selectedId);
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.saved_ok", "Config saved"), true);
            HudNotificationCenter.config("Сохранён конфиг " + selectedId);
        } else {
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.save_fail", "Save failed"), false);
            HudNotificationCenter.warning("Не удалось сохранить конфигурацию");
        }
    }

    private void loadSelected() {
        ToolRow row = selectedRow();
        if (row == null) return;
        ConfigSystem cfg = ConfigSystem.getInstance();
        // The row id is the config name given by listConfigs, so the name that was listed is the
        // one loaded.
        if (cfg.load(row.id())) {
            selectedId = cfg.getLastConfigName();
            nameBox.setText(selectedId);
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.loaded", "Config loaded"), true);
            HudNotificationCenter.config("Загружен конфиг " + selectedId);
        } else {
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.load_fail", "Load failed"), false);
            HudNotificationCenter.warning("Не удалось загрузить конфигурацию");
        }
    }

    private void deleteSelected() {
        ToolRow row = selectedRow();
        if (row == null) return;
        if (ConfigSystem.getInstance().remove(row.id())) {
            // An empty selectedId drops the selection after a delete; the name box keeps its text,
            // so the deleted name can be saved again with Save As.
            selectedId = "";
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.deleted", "Config deleted"), true);
            HudNotificationCenter.config("Удалён конфиг " + row.id());
        } else {
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.delete_fail", "Delete failed"), false);
            HudNotificationCenter.warning("Не удалось удалить конфигурацию");
        }
    }

    private void openFolder() {
        try {
            // Any exception while handing the config directory to
            // class_156.method_668().method_672 is caught and reported as a failed open, so the
            // screen stays usable.
            class_156.method_668().method_672(ConfigSystem.getInstance().getConfigDirectory().toFile());
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.folder_opened", "Folder opened"), true);
        } catch (Exception ignored) {
            notifyStatus(ClientLanguage.text("ui.client_tools.configs.folder_fail", "Cannot open folder"), false);
        }
    }

    private void drawSectionTitle(class_332 ctx, float x, float y, String text, float alpha, float scale) {
        // Both helpers scale font size by the layout scale and apply alpha to a fixed color, so
        // the text fades along with the panel.
        CustomFontRenderer.drawText(ctx, text, x, y, 7.2f * scale, RenderUtil.withAlpha(-724486, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
    }

    private void drawFieldLabel(class_332 ctx, float x, float y, String text, float alpha, float scale) {
        CustomFontRenderer.drawText(ctx, text, x, y, 5.8f * scale, RenderUtil.withAlpha(-8554614, alpha * 0.9f), CustomFontRenderer.FontWeight.REGULAR);
    }
}
