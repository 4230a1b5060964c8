/*
 * Animates a keyed, ordered list of HUD rows. Each update gives every listed key a slot at index
 * times step, springs each row's position toward its slot and fades its visibility in or out. Rows
 * that leave the list are dropped once they have faded out. State persists between calls in an
 * insertion-ordered map, and rows() returns a copy sorted by animated position for drawing.
 */
package fun.quasaza.systems.hud;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HudListAnimator {

    public static final class Row {
        private final String key;
        private final HudMotion.Spring position;
        private float visibility;
        private float targetPosition;
        private boolean present;

        private Row(String key, float position) {
            this.key = key;
            this.position = new HudMotion.Spring(position);
            this.targetPosition = position;
        }

        public String key() { return key; }
        public float position() { return position.value(); }
        public float visibility() { return visibility; }
        public boolean present() { return present; }
    }

    private final Map<String, Row> rows = new LinkedHashMap<>();

    public void update(List<String> orderedKeys, float step, float frameDelta) {
        Set<String> incoming = new HashSet<>(orderedKeys);
        // Rows missing from this frame's keys lose their flag so they fade out below while keeping
        // their last target slot.
        for (Row row : rows.values()) row.present = incoming.contains(row.key);

        for (int index = 0; index < orderedKeys.size(); index++) {
            String key = orderedKeys.get(index);
            // Example: with step 12 the third key (index 2) targets 24, and a brand-new row there
            // starts at 24 + 12 × 0.42 = 29.04.
            float target = index * step;
            Row row = rows.get(key);
            if (row == null) {
                // New rows start slightly below their final slot and slide into place.
                row = new Row(key, target + step * 0.42f);
                rows.put(key, row);
            }
            row.present = true;
            row.targetPosition = target;
        }

        List<String> expired = new ArrayList<>();
        for (Row row : rows.values()) {
            // Rows fade in with response 0.24 and out with a slower 0.18. An absent row is removed
            // once visibility is 0.005 or below, gathered first so the map is not changed while it
            // is being iterated.
            row.visibility = HudMotion.damp(
                    row.visibility,
                    row.present ? 1f : 0f,
                    row.present ? 0.24f : 0.18f,
                    frameDelta
            );
            row.position.step(row.targetPosition, frameDelta);
            if (!row.present && row.visibility <= 0.005f) expired.add(row.key);
        }
        expired.forEach(rows::remove);
    }

    public List<Row> rows() {
        List<Row> result = new ArrayList<>(rows.values());
        result.sort((a, b) -> Float.compare(a.position(), b.position()));
        return result;
    }

    public void clear() {
        rows.clear();
    }
}
