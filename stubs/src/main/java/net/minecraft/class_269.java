// Stand-in for Minecraft 1.21.4 class_269 (Scoreboard): objectives shown in display slots and the scores of named holders, as the server's scoreboard packets set them.
package net.minecraft;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class class_269 {
    private final Map<class_8646, class_266> slots = new EnumMap<>(class_8646.class);
    private final Map<String, Map<class_266, Integer>> scores = new HashMap<>();

    public class_266 method_1189(class_8646 slot) { return slots.get(slot); }

    public class_9013 method_55430(class_1297 holder, class_266 objective) {
        Integer value = scores.getOrDefault(holder.method_5477().getString(), Map.of()).get(objective);
        return value == null ? null : () -> value;
    }

    public void display(class_8646 slot, class_266 objective) { slots.put(slot, objective); }

    public void setScore(String holder, class_266 objective, int value) { scores.computeIfAbsent(holder, h -> new HashMap<>()).put(objective, value); }

    // The holders scored on the objective, highest score first, as the sidebar lists them.
    List<String> holders(class_266 objective) {
        // Holders with equal scores come in no set order here, where Minecraft's sidebar breaks
        // ties by name.
        return scores.entrySet().stream().filter(e -> e.getValue().containsKey(objective))
                .sorted(Comparator.comparing(e -> -e.getValue().get(objective))).map(Map.Entry::getKey).toList();
    }
}
