// Stand-in for Minecraft 1.21.4 class_1799 (ItemStack): item, count and the components callers read (custom name, damage, charged projectiles), keyed by component id.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

public class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.field_8162, 0);
    static final class_9331<class_2561> CUSTOM_NAME = new class_9331<>("minecraft:custom_name");
    static final class_9331<Integer> DAMAGE = new class_9331<>("minecraft:damage");
    static final class_9331<List<class_1799>> CHARGED_PROJECTILES = new class_9331<>("minecraft:charged_projectiles");
    private final class_1792 item;
    private int count;
    private final Map<class_9331<?>, Object> components = new LinkedHashMap<>();
    private int bobbingAnimationTime;

    public class_1799(class_1792 item) { this(item, 1); }

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : item; }
    public int method_7947() { return method_7960() ? 0 : count; }
    public boolean method_7960() { return item == class_1802.field_8162 || count <= 0; }
    public boolean method_31574(class_1792 item) { return method_7909() == item; }
    public int method_7914() { return item.maxCount(); }
    public int method_7936() { return item.maxDamage(); }
    public boolean method_7963() { return item.maxDamage() > 0; }
    public int method_7919() { return (Integer) components.getOrDefault(DAMAGE, 0); }

    /**
     * Always 0 here because nothing sets it; Minecraft sets it when a stack is picked up into the
     * inventory.
     */
    public int method_7965() { return bobbingAnimationTime; }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) { return (T) components.get(type); }

    public class_2561 method_7964() {
        class_2561 name = method_58694(CUSTOM_NAME);
        return name != null ? name : item.method_63680();
    }

    List<class_1799> chargedProjectiles() { return Objects.requireNonNullElse(method_58694(CHARGED_PROJECTILES), List.of()); }

    public class_1799 method_7972() { return method_7960() ? field_8037 : method_46651(count); }

    public class_1799 method_46651(int count) {
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(item, count);
        copy.components.putAll(components);
        return copy;
    }

    public static boolean method_31577(class_1799 a, class_1799 b) {
        if (a.method_7909() != b.method_7909()) return false;
        return a.method_7960() && b.method_7960() || encodeComponents(a).equals(encodeComponents(b));
    }

    // Encodes as {id, count, components}; an empty stack cannot be encoded.
    public class_2520 method_57358(class_5455 registries) {
        if (method_7960()) throw new IllegalStateException("Cannot encode empty ItemStack");
        class_2487 nbt = new class_2487();
        nbt.put("id", class_7923.field_41178.method_10221(item).toString());
        nbt.put("count", count);
        class_2487 encoded = encodeComponents(this);
        if (!encoded.isEmpty()) nbt.put("components", encoded);
        return nbt;
    }

    // Stacks are written as lists of stack compounds; a container also records each non-empty slot.
    private static class_2487 encodeComponents(class_1799 stack) {
        class_2487 out = new class_2487();
        stack.components.forEach((type, value) -> {
            String key = type.toString();
            // A name is written as its plain string and read back as literal text, so style and
            // translation keys are lost; Minecraft encodes the whole text component.
            if (value instanceof class_2561 text) out.put(key, text.getString());
            else if (value instanceof class_9288 container) {
                class_2371<class_1799> slots = class_2371.method_10213(256, field_8037);
                container.method_57492(slots);
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < slots.size(); i++) {
                    if (slots.get(i).method_7960()) continue;
                    class_2487 entry = new class_2487();
                    entry.put("slot", i);
                    entry.put("item", slots.get(i).method_57358(null));
                    list.add(entry);
                }
                out.put(key, list);
            } else if (value instanceof List<?> stacks) {
                List<Object> list = new ArrayList<>();
                for (Object s : stacks) list.add(((class_1799) s).method_57358(null));
                out.put(key, list);
            } else out.put(key, value);
        });
        return out;
    }

    public static Optional<class_1799> method_57360(class_5455 registries, class_2520 nbt) {
        if (!(nbt instanceof class_2487 compound) || !(compound.get("id") instanceof String id)) return Optional.empty();
        class_2960 itemId = class_2960.method_12829(id);
        class_1792 item = itemId == null ? null : class_7923.field_41178.method_63535(itemId);
        // Only the items listed in class_1802 are registered here, so any other id yields an empty
        // result.
        if (item == null || item == class_1802.field_8162) return Optional.empty();
        class_1799 stack = new class_1799(item, compound.get("count") instanceof Integer c ? c : 1);
        if (compound.get("components") instanceof class_2487 encoded) {
            // Only custom name, damage, charged projectiles and container contents are read back;
            // any other component key is dropped, while Minecraft's codec decodes every registered
            // component.
            for (String key : encoded.keys()) {
                Object value = encoded.get(key);
                if (key.equals(CUSTOM_NAME.toString()) && value instanceof String name) stack.components.put(CUSTOM_NAME, class_2561.method_43470(name));
                else if (key.equals(DAMAGE.toString()) && value instanceof Integer damage) stack.components.put(DAMAGE, damage);
                else if (key.equals(CHARGED_PROJECTILES.toString()) && value instanceof List<?> list) {
                    List<class_1799> stacks = new ArrayList<>();
                    for (Object o : list) method_57360(registries, (class_2520) o).ifPresent(stacks::add);
                    stack.components.put(CHARGED_PROJECTILES, stacks);
                } else if (key.equals(class_9334.field_49622.toString()) && value instanceof List<?> list) {
                    List<class_1799> slots = new ArrayList<>();
                    for (Object o : list) {
                        if (!(o instanceof class_2487 entry) || !(entry.get("slot") instanceof Integer slot)) continue;
                        while (slots.size() <= slot) slots.add(field_8037);
                        slots.set(slot, method_57360(registries, (class_2520) entry.get("item")).orElse(field_8037));
                    }
                    stack.components.put(class_9334.field_49622, new class_9288(slots));
                }
            }
        }
        return Optional.of(stack);
    }

    @Override
    public String toString() { return method_7947() + " " + method_7909(); }
}
