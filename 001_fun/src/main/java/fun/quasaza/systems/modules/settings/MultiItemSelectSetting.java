/*
 * Holds a set of selected item ids. It uses the same kind of searchable option list as the
 * single-item picker, built once from class_7923.field_41178 and sorted by label. Each change
 * passes a new LinkedHashSet to set, and validate copies it again, so the stored set keeps
 * insertion order and is never the object a caller passed in. Persistence uses a comma-joined id
 * string.
 */
package fun.quasaza.systems.modules.settings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class MultiItemSelectSetting extends Setting<Set<String>> {

    public record ItemOption(String id, String label) {
    }

    private String searchQuery = "";
    private final int maxVisibleOptions;
    private final List<ItemOption> allOptions;

    public MultiItemSelectSetting(String name, String id, String description, Set<String> defaults) {
        this(name, id, description, defaults, 8);
    }

    public MultiItemSelectSetting(String name, String id, String description, Set<String> defaults, int maxVisibleOptions) {
        // The defaults are copied and null becomes an empty set; the super constructor stores this
        // without calling validate.
        super(name, id, description, defaults == null ? new LinkedHashSet<>() : new LinkedHashSet<>(defaults));
        // Values below three are raised to three.
        this.maxVisibleOptions = Math.max(3, maxVisibleOptions);
        this.allOptions = buildOptions();
    }

    private static List<ItemOption> buildOptions() {
        List<ItemOption> out = new ArrayList<>();
        for (class_2960 key : class_7923.field_41178.method_10235()) {
            class_1792 item = (class_1792) class_7923.field_41178.method_63535(key);
            if (item == null) continue;
            out.add(new ItemOption(key.toString(), item.method_63680().getString()));
        }
        out.sort(Comparator.comparing(ItemOption::label, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    @Override
    protected Set<String> validate(Set<String> value) {
        // Copying here means later changes to the caller's set do not alter the stored value, and
        // null becomes an empty set.
        return value == null ? new LinkedHashSet<>() : new LinkedHashSet<>(value);
    }

    public List<ItemOption> getFilteredOptions() {
        String q = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        // With no query, the cached list itself is returned.
        if (q.isEmpty()) return allOptions;
        List<ItemOption> out = new ArrayList<>();
        for (ItemOption option : allOptions) {
            // Matches a lowercase substring against either the label or the id.
            if (option.label().toLowerCase(Locale.ROOT).contains(q) || option.id().toLowerCase(Locale.ROOT).contains(q)) {
                out.add(option);
            }
        }
        return out;
    }

    public class_1799 getItemStack(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        // Unparseable or unknown ids yield class_1799.field_8037.
        if (id == null) return class_1799.field_8037;
        class_1792 item = (class_1792) class_7923.field_41178.method_63535(id);
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }

    public void toggle(String itemId) {
        // Working on a copy leaves the current set untouched, so set can compare the old set
        // against the new one and pass both to listeners.
        Set<String> cur = new LinkedHashSet<>(get());
        if (cur.contains(itemId)) cur.remove(itemId);
        else cur.add(itemId);
        set(cur);
    }

    public boolean isSelected(String itemId) {
        return get().contains(itemId);
    }

    public String getSearchQuery() {
        return searchQuery == null ? "" : searchQuery;
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery == null ? "" : searchQuery;
    }

    public int getMaxVisibleOptions() {
        return maxVisibleOptions;
    }

    @Override
    public Object serialize() {
        // The join follows insertion order, so selecting a then b gives "a,b".
        return String.join(",", get());
    }

    @Override
    public void deserialize(Object data) {
        if (data instanceof String s) {
            Set<String> set = new LinkedHashSet<>();
            // Pieces are trimmed and blank ones dropped, so "a, ,b" loads as {a, b}; ids are not
            // checked against the option list.
            if (!s.isBlank()) {
                for (String p : s.split(",")) {
                    if (!p.isBlank()) set.add(p.trim());
                }
            }
            set(set);
        }
    }
}
