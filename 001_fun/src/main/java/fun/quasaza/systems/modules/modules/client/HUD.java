/*
 * Module that keeps the elements held by the DragAndDrop singleton in step with ten boolean
 * settings, one per element id. Enabling pushes every setting onto the HUD. Disabling removes
 * every element except the watermark, which then follows its own setting. While enabled, each
 * setting change applies at once. Every tick the reverse direction runs: a setting whose element
 * has gone is switched off, and an element whose setting is off is removed. The syncing flag marks
 * the module's own writes so these two directions do not set each other off.
 */
package fun.quasaza.systems.modules.modules.client;

import fun.quasaza.systems.hud.DragAndDrop;
import fun.quasaza.systems.hud.HudElement;
import fun.quasaza.systems.modules.Module;
import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.BooleanSetting;

@Register(name = "HUD", id = "hud", description = "Управляет элементами нового HUD", category = Category.CLIENT)
public final class HUD extends Module {
    private final DragAndDrop hud = DragAndDrop.getInstance();
    /**
     * True while this class is itself changing settings or elements; change listeners and
     * syncManualDeletion do nothing then, so the module's own writes are not echoed back.
     */
    private boolean syncing;
    /**
     * Set once the custom hotbar has had its one chance to be placed in onTick.
     * syncConfiguredElements sets it when getRegistry() holds an entry whose id is custom_hotbar.
     */
    private boolean hotbarLayoutReady;

    public final BooleanSetting watermark    = addElementSetting("Ватермарка",   "watermark",  true);
    public final BooleanSetting targetHud    = addElementSetting("Таргет HUD",   "targethud",  false);
    public final BooleanSetting effects      = addElementSetting("Эффекты",      "effects",    false);
    public final BooleanSetting binds        = addElementSetting("Бинды",        "binds",      false);
    public final BooleanSetting cooldowns    = addElementSetting("Кулдауны",     "cooldowns",  false);
    public final BooleanSetting player       = addElementSetting("Плеер",        "player",     false);
    public final BooleanSetting notifications = addElementSetting("Уведомления", "notifications", true);
    public final BooleanSetting armor        = addElementSetting("Броня",        "armor",      false);
    public final BooleanSetting inventory    = addElementSetting("Инвентарь",    "inventory",  false);
    public final BooleanSetting customHotbar = addElementSetting("Кастомный хотбар", "custom_hotbar", true);

    /**
     * Adds a setting whose listener adds or removes the element with the same id. It acts only
     * while the module is enabled and not during the module's own syncing.
     */
    private BooleanSetting addElementSetting(String name, String id, boolean defaultValue) {
        BooleanSetting setting = add(new BooleanSetting(name, id, "Показывает элемент HUD", defaultValue));
        setting.onChange((oldValue, newValue) -> {
            if (!syncing && isEnabled()) setElementEnabled(id, newValue);
        });
        return setting;
    }

    @Override
    protected void onEnable() {
        syncing = true;
        try {
            syncConfiguredElements();
        } finally {
            syncing = false;
        }
    }

    @Override
    protected void onDisable() {
        syncing = true;
        try {
            removeIfActive("targethud");
            removeIfActive("effects");
            removeIfActive("binds");
            removeIfActive("cooldowns");
            removeIfActive("player");
            removeIfActive("notifications");
            removeIfActive("armor");
            removeIfActive("inventory");
            removeIfActive("custom_hotbar");
            // The watermark is not simply removed: after the others go, it is added or removed by
            // its own setting, so it can stay visible while the module is off.
            setElementEnabled("watermark", watermark.get());
        } finally {
            syncing = false;
        }
    }

    @Override
    public void onTick() {
        // The flag is set before the placement, so this block runs only on the first tick after
        // start-up or after an enable that found no registered custom_hotbar.
        if (!hotbarLayoutReady) {
            hotbarLayoutReady = true;
            if (customHotbar.get() && !hud.isElementActive("custom_hotbar")) {
                addIfMissing("custom_hotbar");
            }
        }
        syncManualDeletion(watermark,    "watermark");
        syncManualDeletion(targetHud,    "targethud");
        syncManualDeletion(effects,      "effects");
        syncManualDeletion(binds,        "binds");
        syncManualDeletion(cooldowns,    "cooldowns");
        syncManualDeletion(player,       "player");
        syncManualDeletion(notifications,"notifications");
        syncManualDeletion(armor,        "armor");
        syncManualDeletion(inventory,    "inventory");
        syncManualDeletion(customHotbar, "custom_hotbar");
    }

    private void syncConfiguredElements() {
        setElementEnabled("watermark",     watermark.get());
        setElementEnabled("targethud",     targetHud.get());
        setElementEnabled("effects",       effects.get());
        setElementEnabled("binds",         binds.get());
        setElementEnabled("cooldowns",     cooldowns.get());
        setElementEnabled("player",        player.get());
        setElementEnabled("notifications", notifications.get());
        setElementEnabled("armor",         armor.get());
        setElementEnabled("inventory",     inventory.get());
        setElementEnabled("custom_hotbar", customHotbar.get());
        // Marks the hotbar as handled when its type is registered, so onTick does not place it a
        // second time.
        hotbarLayoutReady = hud.getRegistry().stream().anyMatch(e -> "custom_hotbar".equals(e.id));
    }

    /**
     * Reconciles one setting/id pair with the HUD's actual state, with the HUD taken as the truth.
     * A setting that is on while its element is missing gets switched off. An element present
     * while its setting is off is removed.
     */
    private void syncManualDeletion(BooleanSetting setting, String id) {
        if (syncing) return;
        boolean active = hud.isElementActive(id);
        if (setting.get() && !active) {
            syncing = true;
            // Raising syncing around the set keeps the change listener from trying to remove an
            // element that is already gone; finally lowers it even if a listener throws.
            try { setting.set(false); } finally { syncing = false; }
        } else if (!setting.get() && active) {
            removeIfActive(id);
        }
    }

    private void setElementEnabled(String id, boolean enabled) {
        if (enabled) addIfMissing(id);
        else removeIfActive(id);
    }

    /**
     * Public way to re-apply the watermark setting; unlike the change listener, it does not check
     * whether the module is enabled.
     */
    public void syncWatermarkVisibility() {
        setElementEnabled("watermark", watermark.get());
    }

    /**
     * Does nothing when an active instance exists, so repeated enables never duplicate an element.
     * The start position comes from the id and the current HUD screen size, and ids not named in a
     * switch get 8 on that axis.
     */
    private void addIfMissing(String id) {
        if (hud.isElementActive(id)) return;
        float screenW = HudElement.hudScreenWidth();
        float screenH = HudElement.hudScreenHeight();
        float x = switch (id) {
            case "targethud" -> screenW * 0.5f - 74f;
            case "notifications" -> screenW - 190f;
            case "inventory" -> screenW - 190f;
            // Example: on a 960 by 540 HUD screen, custom_hotbar starts at x = 480 - 107 = 373 and
            // y = 540 - 22 - 2 = 516.
            case "custom_hotbar" -> screenW * 0.5f - 107f;
            case "cooldowns" -> screenW * 0.5f - 74f;
            default -> 8f;
        };
        float y = switch (id) {
            case "targethud" -> screenH * 0.5f + 54f;
            case "effects" -> 8f + 120f;
            case "binds" -> 8f + 40f;
            case "cooldowns" -> screenH - 52f;
            case "player" -> screenH - 52f;
            case "notifications" -> 8f + 50f;
            case "armor" -> screenH - 88f;
            case "inventory" -> screenH - 86f;
            case "custom_hotbar" -> screenH - 22f - 2f;
            default -> 8f;
        };
        hud.addElement(id, x, y);
    }

    private void removeIfActive(String id) {
        // The watermark goes through removeElementForced and every other id through removeElement;
        // each receives whatever getActiveElementByTypeId returns for the id.
        if ("watermark".equals(id)) {
            hud.removeElementForced(hud.getActiveElementByTypeId(id));
        } else {
            hud.removeElement(hud.getActiveElementByTypeId(id));
        }
    }
}
