/*
 * Singleton registry that stores modules in a copy-on-write list plus id and class maps, then fans
 * out tick, render and key events to them. Every query and dispatch path filters through
 * isBlocked, which combines a remote block list with server restrictions. Blocked modules still
 * sit in the list and show up in getAllModules. init only logs the count once, so it reports
 * whatever was registered before it ran.
 */
package fun.quasaza.systems.modules.api;

import fun.quasaza.systems.modules.Module;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModuleManager {

    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Modules");

    private static final ModuleManager INSTANCE = new ModuleManager();

    private final List<Module> modules = new CopyOnWriteArrayList<>();

    private final Map<String, Module> byId = new LinkedHashMap<>();

    private final Map<Class<? extends Module>, Module> byClass = new LinkedHashMap<>();

    private boolean initialized = false;

    private ModuleManager() {}

    public static ModuleManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        if (initialized) return;
        initialized = true;
        LOGGER.info("{} модулей загружено", modules.size());
    }

    /**
     * Instances of the classes checked below are dropped without logging, before the annotation is
     * read.
     */
    public void register(Module module) {
        if (module instanceof fun.quasaza.systems.modules.modules.visual.WebPanels) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.visual.JumpCube) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.visual.NoFluid) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.visual.Prediction) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.AutoAccept) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.AutoNear) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.AutoReconnect) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.ItemSwap) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.FakePlayer) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.FastSearch) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.FastSwap) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.FTHelper) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.PvPSave) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.TrapTimer) {
            return;
        }

        if (module instanceof fun.quasaza.systems.modules.modules.utils.ItemScroller) {
            return;
        }

        Register reg = module.getClass().getAnnotation(Register.class);
        if (reg == null) {
            LOGGER.error("Cannot register module {} — missing @Register annotation",
                    module.getClass().getSimpleName());
            return;
        }

        // Ids are unique: a later instance with an already-registered id, including a second
        // instance of the same class, is logged and ignored, so the first one wins.
        String id = reg.id();
        if (byId.containsKey(id)) {
            LOGGER.warn("Module with id '{}' already registered, skipping", id);
            return;
        }

        modules.add(module);
        byId.put(id, module);
        // Keyed by the exact runtime class, so get() with a superclass returns null.
        byClass.put(module.getClass(), module);

        LOGGER.debug("Registered module: {} ({})", reg.name(), id);
    }

    public void register(Module... mods) {
        for (Module mod : mods) register(mod);
    }

    /**
     * Unmodifiable snapshot of the unblocked modules in registration order.
     */
    public List<Module> getModules() {
        return modules.stream()
                .filter(m -> !isBlocked(m))
                .collect(Collectors.toUnmodifiableList());
    }

    public List<Module> getAllModules() {
        return List.copyOf(modules);
    }

    /**
     * New mutable list of the unblocked modules in the given category, in registration order.
     */
    public List<Module> getModulesByCategory(Category category) {
        return modules.stream()
                .filter(m -> m.getCategory() == category)
                .filter(m -> !isBlocked(m))
                .collect(Collectors.toList());
    }

    public Module getById(String id) {
        return byId.get(id);
    }

    /**
     * Returns null when no module of exactly this class was registered.
     */
    @SuppressWarnings("unchecked")
    public <T extends Module> T get(Class<T> clazz) {
        return (T) byClass.get(clazz);
    }

    public boolean isEnabled(Class<? extends Module> clazz) {
        Module mod = byClass.get(clazz);
        return mod != null && mod.isEnabled();
    }

    /**
     * An enabled module that has become blocked is switched off silently, with any exception
     * swallowed, and skipped for this tick. Every other enabled, unblocked module gets onTick, and
     * an exception in one is logged without stopping the rest.
     */
    public void onTick() {
        for (Module mod : modules) {
            if (mod.isEnabled() && isBlocked(mod)) {
                try {
                    mod.disableSilent();
                } catch (Exception ignored) {}
                continue;
            }
            if (!mod.isEnabled() || isBlocked(mod)) continue;
            try {
                mod.onTick();
            } catch (Exception e) {
                LOGGER.error("Error in {}.onTick()", mod.getId(), e);
            }
        }
    }

    /**
     * Same filtering as onTick, but blocked modules are only skipped here, not disabled.
     */
    public void onRender(float tickDelta) {
        for (Module mod : modules) {
            if (!mod.isEnabled() || isBlocked(mod)) continue;
            try {
                mod.onRender(tickDelta);
            } catch (Exception e) {
                LOGGER.error("Error in {}.onRender()", mod.getId(), e);
            }
        }
    }

    /**
     * Negative codes are ignored. Every unblocked module receives the key whether enabled or not,
     * then any module bound to that code is toggled, so several modules sharing a key all flip.
     * The default bind of -1 never matches.
     */
    public void onKeyPress(int keyCode) {
        if (keyCode < 0) return;

        for (Module mod : modules) {
            if (isBlocked(mod)) continue;
            try {
                mod.onKeyPress(keyCode);
            } catch (Exception e) {
                LOGGER.error("Error in {}.onKeyPress()", mod.getId(), e);
            }

            if (mod.getKeyBind() >= 0 && mod.getKeyBind() == keyCode) {
                mod.toggle();
                LOGGER.debug("Toggled {} via keybind (key={})", mod.getName(), keyCode);
            }
        }
    }

    public int size() { return modules.size(); }

    /**
     * Counts modules that are both enabled and unblocked, the same set that getEnabledModules
     * returns.
     */
    public int enabledCount() {
        return (int) modules.stream().filter(Module::isEnabled).filter(m -> !isBlocked(m)).count();
    }

    public List<Module> getEnabledModules() {
        return modules.stream().filter(Module::isEnabled)
                .filter(m -> !isBlocked(m))
                .collect(Collectors.toList());
    }

    /**
     * A null module, or any Throwable from either check, counts as not blocked. The remote list is
     * consulted first, and ServerRestrictions only when the remote list says no.
     */
    public boolean isBlocked(Module module) {
        if (module == null) return false;
        try {
            return fun.quasaza.systems.network.RemoteConfig.getInstance()
                    .isModuleBlocked(module.getId())
                    || fun.quasaza.utils.player.ServerRestrictions.isModuleBlocked(module);
        } catch (Throwable t) {
            return false;
        }
    }
}
