/*
 * Reads and changes the Pulse cosmetic catalog, the per-category selections and the remote player
 * selections, and calls its renderer, all by reflection on classes found by name. Category strings
 * are mapped to the runtime's category enum constants, and catalog entries are fetched by id and
 * read through their public accessors. ensureCustomRegistered adds a fixed table of extra entries
 * to the catalog once. items() runs it first, while entry lookups, selection and rendering see
 * those ids only after it has run. Reflective failures become IllegalStateException through
 * failure(), and methods that first check available() return an empty or default result when the
 * runtime is absent.
 */
package fun.quasaza.systems.cosmetic.pulse;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** Isolates access to the embedded Pulse runtime. */
public final class PulseCosmeticBridge {
    private static final String CATALOG = "dev.pulse.cosmetics.CosmeticCatalog";
    private static final String CATEGORY = "dev.pulse.cosmetics.CosmeticCategory";
    private static final String SELECTION = "dev.pulse.cosmetics.CosmeticSelection";
    /**
     * Set once registration starts and never reset; guarded by the synchronized
     * ensureCustomRegistered.
     */
    private static boolean customRegistered;

    /**
     * Catalog entry as returned by items(); category repeats the name the caller asked for rather
     * than reading it back from the entry.
     */
    public record Item(int id, String name, String category) {
    }

    private PulseCosmeticBridge() {
    }

    public static boolean available() {
        try {
            Class.forName(CATALOG, false, PulseCosmeticBridge.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    // Custom cosmetics added to the Pulse catalog.
    private record CustomDef(int id, String category, String name, int texW, int texH) {
    }

    /**
     * Each id is passed straight to the catalog and also names the resource folder; texW and texH
     * fill the texture size arguments of the entry constructor.
     */
    private static final CustomDef[] CUSTOM_DEFS = {
            // HAT
            new CustomDef(201, "HAT", "Bear Hat", 64, 64), new CustomDef(202, "HAT", "Blackhole Halo", 64, 64),
            new CustomDef(203, "HAT", "Frog Hat", 64, 64), new CustomDef(204, "HAT", "Pilot Hat", 64, 64),
            // WINGS
            new CustomDef(210, "WINGS", "Archangel Wings", 64, 64), new CustomDef(211, "WINGS", "Balloon Wings", 64, 64),
            new CustomDef(212, "WINGS", "Blackhole Wings", 64, 64), new CustomDef(213, "WINGS", "Butterfly Wings", 64, 64),
            new CustomDef(214, "WINGS", "Draco Wings", 64, 64), new CustomDef(215, "WINGS", "Rocket Wings", 64, 64),
            new CustomDef(216, "WINGS", "Steampunk Wings", 64, 64), new CustomDef(217, "WINGS", "Techno Wings", 64, 64),
            // PET
            new CustomDef(220, "PET", "Axolotl Pet", 64, 64), new CustomDef(221, "PET", "Big Cat Pet", 64, 64),
            new CustomDef(222, "PET", "Capybara Pet", 64, 64), new CustomDef(223, "PET", "Dragon Pet", 32, 32),
            new CustomDef(224, "PET", "Frog Custom Pet", 128, 128), new CustomDef(225, "PET", "Guinea Pig Pet", 64, 64),
            new CustomDef(226, "PET", "Panda Pet", 64, 64), new CustomDef(227, "PET", "Patrick Pet", 64, 64),
            new CustomDef(228, "PET", "Pig Pet", 64, 64), new CustomDef(229, "PET", "Spongebob Pet", 64, 64),
            new CustomDef(230, "PET", "Bigear Goat Pet", 256, 256), new CustomDef(231, "PET", "Chekushka Pet", 512, 512),
            new CustomDef(232, "PET", "Owl Jump Rope Pet", 64, 64), new CustomDef(233, "PET", "UFO Pet", 128, 128),
    };

    /**
     * Registers the custom cosmetics in the Pulse catalog once, skipping ids that
     * are already present. Resources are looked up under assets/pulsecosmetics/.
     */
    public static synchronized void ensureCustomRegistered() {
        if (customRegistered || !available())
            return;
        // The flag is set before any reflective work, so later calls do not retry after a failure
        // part-way through, and entries added before that failure stay in the catalog.
        customRegistered = true;
        try {
            Class<?> catalogCls = Class.forName(CATALOG);
            Class<?> entryCls = Class.forName("dev.pulse.cosmetics.CosmeticEntry");
            Class<?> kindCls = Class.forName("dev.pulse.cosmetics.CosmeticKind");
            Class<?> categoryCls = Class.forName("dev.pulse.cosmetics.CosmeticCategory");
            // add is found with getDeclaredMethod and made accessible, so it need not be public;
            // byId uses getMethod and must be public.
            Method add = catalogCls.getDeclaredMethod("add", entryCls);
            add.setAccessible(true);
            Method byId = catalogCls.getMethod("byId", int.class);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Object geometryKind = Enum.valueOf((Class) kindCls.asSubclass(Enum.class), "GEOMETRY");
            Constructor<?> ctor = entryCls.getConstructor(
                    int.class, categoryCls, String.class, kindCls, String.class, String.class, String.class,
                    int.class, int.class, int.class, int.class, int.class, int.class, int.class);
            for (CustomDef d : CUSTOM_DEFS) {
                // Skipping ids the catalog already holds keeps a runtime entry with the same id
                // from being replaced or duplicated.
                if (byId.invoke(null, d.id()) != null)
                    continue; // already present
                String catLower = d.category().toLowerCase(Locale.ROOT);
                Object cat = category(d.category());
                // Example: id 223 in PET gives the model path
                // "assets/pulsecosmetics/cosmetics/pet/223/model.json" as a classpath path, and
                // the texture "pulsecosmetics:cosmetics/pet/223/texture.png" in namespace:path
                // form.
                String model = "assets/pulsecosmetics/cosmetics/" + catLower + "/" + d.id() + "/model.json";
                String tex = "pulsecosmetics:cosmetics/" + catLower + "/" + d.id() + "/texture.png";
                String preview = "pulsecosmetics:cosmetics/" + catLower + "/" + d.id() + "/preview.png";
                // For Dragon Pet the arguments after the preview path are 32, 32, 1, 32, 32, 1, 0;
                // every custom entry uses the GEOMETRY kind.
                Object entry = ctor.newInstance(d.id(), cat, d.name(), geometryKind, model, tex, preview,
                        d.texW(), d.texH(), 1, d.texW(), d.texH(), 1, 0);
                add.invoke(null, entry);
            }
        } catch (ReflectiveOperationException ex) {
            throw failure("register custom cosmetics", ex);
        }
    }

    public static List<Item> items(String categoryName) {
        if (!available())
            return List.of();
        ensureCustomRegistered();
        try {
            // An unknown category name makes Enum.valueOf throw IllegalArgumentException, which is
            // not caught here and reaches the caller.
            Object category = category(categoryName);
            Object value = Class.forName(CATALOG).getMethod("byCategory", category.getClass())
                    .invoke(null, category);
            List<Item> result = new ArrayList<>();
            for (Object entry : (List<?>) value) {
                // Boxed results of the reflective id() and name() calls are cast back; the list is
                // then copied into an unmodifiable one.
                result.add(new Item((Integer) call(entry, "id"), (String) call(entry, "name"), categoryName));
            }
            return List.copyOf(result);
        } catch (ReflectiveOperationException ex) {
            throw failure("read catalog", ex);
        }
    }

    public static int selected(String categoryName) {
        // Unlike items(), this does not register the custom cosmetics first.
        if (!available())
            return -1;
        try {
            Object category = category(categoryName);
            return (Integer) Class.forName(SELECTION).getMethod("get", category.getClass())
                    .invoke(null, category);
        } catch (ReflectiveOperationException ex) {
            throw failure("read selection", ex);
        }
    }

    /** Replaces Pulse's remote selections with the given per-player state. */
    @SuppressWarnings("unchecked")
    public static void syncRemote(Map<UUID, Map<String, Integer>> snapshot) {
        if (!available())
            return;
        try {
            Class<?> wrapperCls = Class.forName("dev.pulse.cosmetics.PulseOnlineCosmetics");
            Object wrapper = wrapperCls.getMethod("getInstance").invoke(null);
            Field field = wrapperCls.getDeclaredField("remote");
            field.setAccessible(true);
            // The runtime's own map is changed in place, so its contents are replaced rather than
            // merged with the snapshot.
            Map<Object, Object> target = (Map<Object, Object>) field.get(wrapper);
            Class<?> selectionCls = Class.forName("dev.pulse.cosmetics.PulseOnlineCosmetics$RemoteSelection");
            Constructor<?> ctor = selectionCls.getDeclaredConstructor(int[].class, boolean.class, long.class);
            ctor.setAccessible(true);
            // Clearing happens only after every class, field and constructor has been resolved, so
            // a lookup failure leaves the previous remote state intact.
            target.clear();
            long now = System.currentTimeMillis();
            for (var entry : snapshot.entrySet()) {
                Map<String, Integer> parts = entry.getValue();
                // Slots: WINGS, unset (-1), HAT, BODYWEAR, PET.
                int[] byPart = {
                        parts.getOrDefault("WINGS", -1),
                        -1,
                        parts.getOrDefault("HAT", -1),
                        parts.getOrDefault("BODYWEAR", -1),
                        parts.getOrDefault("PET", -1)
                };
                // Example: {"HAT": 203} gives [-1, -1, 203, -1, -1], so equipped is true; an empty
                // map gives all -1, and that player is left out and ends with no remote entry.
                boolean equipped = false;
                for (int part : byPart)
                    equipped |= part >= 0;
                if (!equipped)
                    continue;
                // Every entry written by one sync shares the same timestamp and the flag true.
                target.put(entry.getKey(), ctor.newInstance(byPart, true, now));
            }
        } catch (ReflectiveOperationException ex) {
            throw failure("sync remote cosmetics", ex);
        }
    }

    public static void select(String categoryName, int id) {
        mutate(categoryName, id);
    }

    public static void clear(String categoryName) {
        mutate(categoryName, -1);
    }

    /**
     * There is no available() check here: an absent runtime throws IllegalStateException, while an
     * unknown id returns null.
     */
    public static Object entry(int id) {
        try {
            return Class.forName(CATALOG).getMethod("byId", int.class).invoke(null, id);
        } catch (ReflectiveOperationException ex) {
            throw failure("find entry", ex);
        }
    }

    public static String textureResource(int id) {
        Object entry = entry(id);
        return entry == null ? null : (String) callUnchecked(entry, "textureResource");
    }

    public static String modelResource(int id) {
        Object entry = entry(id);
        return entry == null ? null : (String) callUnchecked(entry, "modelResource");
    }

    /**
     * A missing entry yields 1 rather than 0 for the width, and textureHeight does the same.
     */
    public static int textureWidth(int id) {
        Object entry = entry(id);
        return entry == null ? 1 : (Integer) callUnchecked(entry, "textureWidth");
    }

    public static int textureHeight(int id) {
        Object entry = entry(id);
        return entry == null ? 1 : (Integer) callUnchecked(entry, "textureHeight");
    }

    public static boolean render(int id, class_4587 matrices,
                                 class_4597 vertexConsumers, int light, float time) {
        return renderWith("render", id, matrices, vertexConsumers, light,
                false, false, false, false, time);
    }

    public static boolean renderPet(int id, class_4587 matrices,
                                     class_4597 vertexConsumers,
                                     int light, float time) {
        // This overload passes false for all four movement flags.
        return renderWith("renderPet", id, matrices, vertexConsumers, light,
                false, false, false, false, time);
    }

    public static boolean renderPet(int id, class_4587 matrices,
                                     class_4597 vertexConsumers,
                                     int light, boolean gliding, boolean swimming,
                                     boolean sneaking, boolean moving, float time) {
        return renderWith("renderPet", id, matrices, vertexConsumers, light,
                gliding, swimming, sneaking, moving, time);
    }

    private static boolean renderWith(String methodName, int id, class_4587 matrices,
                                      class_4597 vertexConsumers, int light,
                                      boolean gliding, boolean swimming, boolean sneaking,
                                      boolean moving, float time) {
        Object entry = entry(id);
        if (entry == null)
            return false;
        try {
            Class<?> renderer = Class.forName("dev.pulse.cosmetics.pulserender.PulseGeoRenderer");
            for (var method : renderer.getMethods()) {
                // Takes the first public method with this name and nine parameters without
                // checking their types; getMethods has no defined order, so overloads of the same
                // arity are not told apart.
                if (method.getName().equals(methodName) && method.getParameterCount() == 9) {
                    // The arguments are the entry, matrices, vertex consumers, light, the gliding,
                    // swimming, sneaking and moving flags, and time; the result is false when the
                    // entry is missing or no method matches.
                    return (Boolean) method.invoke(null, entry, matrices, vertexConsumers,
                            light, gliding, swimming, sneaking, moving, time);
                }
            }
            return false;
        } catch (ReflectiveOperationException ex) {
            throw failure("render cosmetic", ex);
        }
    }

    private static void mutate(String categoryName, int id) {
        if (!available())
            return;
        try {
            Class<?> selection = Class.forName(SELECTION);
            Object category = category(categoryName);
            Field field = selection.getDeclaredField("SELECTED");
            field.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Object, Integer> selected = (Map<Object, Integer>) field.get(null);
            // Negative ids mean removal, which is how clear() works by passing -1.
            if (id < 0) {
                selected.remove(category);
            } else {
                Object entry = entry(id);
                // Enum constants are singletons, so != compares identity; an unknown id, or an id
                // from another category, returns without saving.
                if (entry == null || call(entry, "category") != category)
                    return;
                selected.put(category, id);
            }
            // save runs after both a removal and a valid put, so either change is persisted.
            Method save = selection.getDeclaredMethod("save");
            save.setAccessible(true);
            save.invoke(null);
        } catch (ReflectiveOperationException ex) {
            throw failure("update selection", ex);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object category(String name) throws ReflectiveOperationException {
        // asSubclass throws ClassCastException if the named class is not an enum.
        Class<? extends Enum> type = Class.forName(CATEGORY).asSubclass(Enum.class);
        return Enum.valueOf(type, name);
    }

    private static Object call(Object target, String method) throws ReflectiveOperationException {
        // getMethod sees only public methods of the entry's runtime class, including inherited
        // ones.
        return target.getClass().getMethod(method).invoke(target);
    }

    private static Object callUnchecked(Object target, String method) {
        try {
            return call(target, method);
        } catch (ReflectiveOperationException ex) {
            throw failure("read entry", ex);
        }
    }

    private static IllegalStateException failure(String action, ReflectiveOperationException cause) {
        // Example message: "Unable to read catalog from the embedded Pulse runtime".
        return new IllegalStateException("Unable to " + action + " from the embedded Pulse runtime", cause);
    }

}
