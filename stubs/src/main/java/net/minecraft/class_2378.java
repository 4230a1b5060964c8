// Stand-in for Minecraft 1.21.4 class_2378 (Registry): ids to values and back, filled by the constant classes (class_1802, class_1294, class_3417) as they load.
package net.minecraft;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class class_2378<T> {
    private final class_2960 id;
    private final Map<class_2960, class_6880.class_6883<T>> byId = new LinkedHashMap<>();
    private final Map<T, class_6880.class_6883<T>> byValue = new LinkedHashMap<>();

    public class_2378(class_2960 id) { this.id = id; }

    public class_6880.class_6883<T> register(class_2960 valueId, T value) {
        class_6880.class_6883<T> entry = new class_6880.class_6883<>(new class_5321<>(id, valueId), value);
        byId.put(valueId, entry);
        byValue.put(value, entry);
        return entry;
    }

    public class_6880.class_6883<T> entryOf(T value) { return byValue.get(value); }

    public class_2960 method_10221(T value) {
        class_6880.class_6883<T> entry = byValue.get(value);
        return entry == null ? null : entry.method_40237().method_29177();
    }

    /**
     * An unknown id gives null here in every registry, where Minecraft's defaulted registries,
     * such as items, give their default value.
     */
    public T method_63535(class_2960 valueId) {
        class_6880.class_6883<T> entry = byId.get(valueId);
        return entry == null ? null : entry.comp_349();
    }

    public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }
}
