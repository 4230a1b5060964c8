/*
 * Lets the user pick one item id from a list that is built once at construction from
 * class_7923.field_41178 and sorted by label. A free-text search query kept on the instance
 * narrows that list. The stored value is the id string; getItemStack and getSelectedLabel turn it
 * back into a class_1799 or a display label.
 */
package fun.quasaza.systems.modules.settings;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public class ItemSelectSetting extends Setting<String> {

    public record ItemOption(String id, String label) {
    }

    private String searchQuery = "";
    private final int maxVisibleOptions;
    private final List<ItemOption> allOptions;

    public ItemSelectSetting(String name, String id, String description, String defaultItemId) {
        this(name, id, description, defaultItemId, 8);
    }

    public ItemSelectSetting(String name, String id, String description, String defaultItemId, int maxVisibleOptions) {
        super(name, id, description, defaultItemId);
        // A value below three is raised to three, so passing 1 yields 3.
        this.maxVisibleOptions = Math.max(3, maxVisibleOptions);
        this.allOptions = buildOptions();
    }

    private static List<ItemOption> buildOptions() {
        List<ItemOption> out = new ArrayList<>();
        // Each key whose method_63535 lookup returns null is skipped; the label comes from
        // method_63680 on the item that was found.
        for (class_2960 key : class_7923.field_41178.method_10235()) {
            class_1792 item = (class_1792) class_7923.field_41178.method_63535(key);
            if (item == null) continue;
            String id = key.toString();
            String label = item.method_63680().getString();
            out.add(new ItemOption(id, label));
        }
        // Sorting by label without regard to case makes the order independent of letter case.
        out.sort(Comparator.comparing(ItemOption::label, String.CASE_INSENSITIVE_ORDER));
        return out;
    }

    public List<ItemOption> getFilteredOptions() {
        String q = searchQuery == null ? "" : searchQuery.trim().toLowerCase(Locale.ROOT);
        // A blank query returns the cached list itself, not a copy.
        if (q.isEmpty()) return allOptions;
        List<ItemOption> out = new ArrayList<>();
        for (ItemOption option : allOptions) {
            // Matching is a lowercase substring test on either label or id, so the query "ABC"
            // matches a label containing "abc".
            if (option.label().toLowerCase(Locale.ROOT).contains(q) || option.id().toLowerCase(Locale.ROOT).contains(q)) {
                out.add(option);
            }
        }
        return out;
    }

    public class_1799 getItemStack(String itemId) {
        class_2960 id = class_2960.method_12829(itemId);
        // An id string that fails to parse, or that the lookup does not find, gives
        // class_1799.field_8037 instead of null.
        if (id == null) return class_1799.field_8037;
        class_1792 item = (class_1792) class_7923.field_41178.method_63535(id);
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }

    public String getSelectedLabel() {
        String selected = get();
        if (selected == null || selected.isBlank()) return "Не выбрано";
        // Scans every option in turn; an id not in the list is shown as the raw id.
        for (ItemOption option : allOptions) {
            if (option.id().equals(selected)) return option.label();
        }
        return selected;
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
        return get();
    }

    @Override
    public void deserialize(Object data) {
        // The string is stored without being checked against the option list.
        if (data instanceof String s) {
            set(s);
        }
    }
}
