/*
 * Keeps key-to-text bindings in a hidden string setting as a JSON array and rebuilds the in-memory
 * list from it before every read or change. addMacro and removeMacro each sync, edit the list and
 * write the whole array back. getMacros returns a snapshot. runMacro sends text starting with "/"
 * through sendCommand and other text through method_45729. openMenu, triggered by the
 * ClickSetting, opens MenuScreen on the MACROS page.
 */
package fun.quasaza.systems.modules.modules.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BindSetting;
import fun.quasaza.systems.modules.settings.ClickSetting;
import fun.quasaza.systems.modules.settings.StringSetting;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.ui.clickgui.components.IntegratedToolPage;
import fun.quasaza.utils.player.ClientActionUtil;
import fun.quasaza.utils.sound.EnoughSoundPlayer;

import java.util.ArrayList;
import java.util.List;

@Register(name = "Macros", id = "macros", description = "Binds commands and messages to keys", category = Category.UTILS)
public class Macros extends Module {
    public static Macros INSTANCE;
    private static final Gson GSON = new Gson();

    /**
     * This holds JSON such as [{"key":..,"action":..}], starts as "[]" and is hidden from the
     * settings UI by visibleWhen(() -> false).
     */
    private final StringSetting storage = (StringSetting) add(new StringSetting("Storage", "storage", "", "[]", 8192, ""))
            .visibleWhen(() -> false);
    public final ClickSetting openMenu = add(new ClickSetting("Open Menu", "open_menu", "Opens macro editor", this::openMenu));
    public final BindSetting openMenuBind = add(new BindSetting("Open Menu Bind", "open_menu_bind",
            "Opens the macro editor from a bind", -1));

    /**
     * This is only a cache. storage is the source of truth, so changes to that setting are picked
     * up on the next sync.
     */
    private final List<MacroEntry> macros = new ArrayList<>();

    public Macros() {
        INSTANCE = this;
    }

    public static void onKey(int key) {
    }

        public List<MacroEntry> getMacros() {
        syncFromStorage();
        // Returns an unmodifiable copy, so callers must go through addMacro and removeMacro to
        // change anything.
        return List.copyOf(macros);
    }

    public void addMacro(int key, String action) {
        // Rejects negative keys and null or blank actions. The action is stored trimmed.
        if (key < 0 || action == null || action.isBlank()) {
            return;
        }
        // Syncs first so the new entry is appended to the latest stored list rather than to a
        // stale cache.
        syncFromStorage();
        macros.add(new MacroEntry(key, action.trim()));
        saveToStorage();
    }

    public void removeMacro(int index) {
        syncFromStorage();
        // The index refers to the freshly synced list, which matches the order of getMacros if
        // storage has not changed since.
        if (index < 0 || index >= macros.size()) {
            return;
        }
        macros.remove(index);
        saveToStorage();
    }

    private void runMacro(int key) {
        syncFromStorage();
        // Every entry bound to the key runs, in list order, so duplicate keys fire several
        // actions.
        for (MacroEntry macro : macros) {
            if (macro.key() != key) {
                continue;
            }
            String action = macro.action().trim();
            if (action.startsWith("/")) {
                ClientActionUtil.sendCommand(action);
            } else if (mc.field_1724 != null && mc.field_1724.field_3944 != null && !action.isBlank()) {
                mc.field_1724.field_3944.method_45729(action);
            }
        }
    }

    private void openMenu() {
        if (mc == null) {
            return;
        }
        EnoughSoundPlayer.playMenuOpen();
        mc.method_1507(new MenuScreen(IntegratedToolPage.Type.MACROS));
    }

    private void syncFromStorage() {
        // The list is cleared before parsing, so malformed or non-array JSON leaves it empty. The
        // next addMacro then overwrites storage with just the new entry.
        macros.clear();
        try {
            var root = JsonParser.parseString(storage.get());
            if (!root.isJsonArray()) return;
            for (var element : root.getAsJsonArray()) {
                if (!element.isJsonObject()) continue;
                JsonObject object = element.getAsJsonObject();
                // A non-numeric key throws here and the catch ends loading, keeping only the
                // entries read before it. A missing key becomes -1 and a missing action becomes
                // "", and both cases are skipped below.
                int key = object.has("key") ? object.get("key").getAsInt() : -1;
                String action = object.has("action") ? object.get("action").getAsString() : "";
                if (key >= 0 && !action.isBlank()) {
                    macros.add(new MacroEntry(key, action));
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void saveToStorage() {
        JsonArray array = new JsonArray();
        for (MacroEntry macro : macros) {
            JsonObject object = new JsonObject();
            object.addProperty("key", macro.key());
            object.addProperty("action", macro.action());
            array.add(object);
        }
        // Replaces the entire stored text with the current list.
        storage.set(GSON.toJson(array));
    }

    public record MacroEntry(int key, String action) {
    }
}
