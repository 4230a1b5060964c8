// Stand-in for Minecraft 1.21.4 class_2487 (NbtCompound): named values (String, Integer, compound or list) written out as SNBT.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class class_2487 implements class_2520 {
    private final Map<String, Object> entries = new LinkedHashMap<>();

    public void put(String key, Object value) { entries.put(key, value); }
    public Object get(String key) { return entries.get(key); }
    public Set<String> keys() { return entries.keySet(); }
    public boolean isEmpty() { return entries.isEmpty(); }

    @Override
    public boolean equals(Object o) { return o instanceof class_2487 c && c.entries.equals(entries); }

    @Override
    public int hashCode() { return entries.hashCode(); }

    @Override
    public String toString() {
        // Keys come out in insertion order, where Minecraft's SNBT writer sorts them; strings
        // always take double quotes, where Minecraft uses single quotes for text that contains a
        // double quote.
        StringBuilder out = new StringBuilder("{");
        entries.forEach((key, value) -> {
            if (out.length() > 1) out.append(',');
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : quote(key)).append(':').append(write(value));
        });
        return out.append('}').toString();
    }

    private static String write(Object value) {
        if (value instanceof String s) return quote(s);
        if (value instanceof List<?> list) {
            StringBuilder out = new StringBuilder("[");
            for (Object o : list) out.append(out.length() > 1 ? "," : "").append(write(o));
            return out.append(']').toString();
        }
        return String.valueOf(value);
    }

    private static String quote(String s) { return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"'; }
}
