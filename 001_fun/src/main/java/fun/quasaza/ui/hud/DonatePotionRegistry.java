/*
 * Loads potion rules once, when the class initialises, from a bundled JSON resource, and matches
 * them against a collection of active effects. Each rule lists required effects, each with
 * accepted names and a minimum level. match picks the rule whose requirements all hold and that
 * has the most requirements, and reports the shortest remaining time among the effects that
 * satisfied it.
 */
package fun.quasaza.ui.hud;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.class_1293;

final class DonatePotionRegistry {
    /**
     * The rule name, plus the smallest method_5584 value among the effects that satisfied that
     * rule.
     */
    record Match(String name, int durationTicks) {}

    /**
     * Any one of the names may match, and method_5578 plus one must be at least minLevel.
     */
    private record RequiredEffect(List<String> names, int minLevel) {}

    private record Rule(String name, List<RequiredEffect> effects) {}

    /**
     * A missing or malformed resource gives an empty list, and match then returns null for any
     * input.
     */
    private static final List<Rule> RULES = load();

    private DonatePotionRegistry() {
    }

    static Match match(Collection<class_1293> active) {
        Rule best = null;
        int bestDuration = 0;
        for (Rule rule : RULES) {
            // Starts at MAX_VALUE so the first matched effect sets it; a rule with an empty
            // effects list matches any input with this duration.
            int duration = Integer.MAX_VALUE;
            boolean matches = true;
            for (RequiredEffect required : rule.effects()) {
                var effect = find(active, required);
                if (effect == null) {
                    matches = false;
                    break;
                }
                duration = Math.min(duration, effect.method_5584());
            }
            // The comparison is strictly greater, so among matching rules with the same
            // requirement count the first in file order wins. If a one-effect rule and a
            // two-effect rule both match, the two-effect rule is kept.
            if (matches && (best == null || rule.effects().size() > best.effects().size())) {
                best = rule;
                bestDuration = duration;
            }
        }
        return best == null ? null : new Match(best.name(), bestDuration);
    }

    private static class_1293 find(Collection<class_1293> active, RequiredEffect required) {
        for (var effect : active) {
            String translated = effect.method_5579().comp_349().method_5560().getString();
            String raw = effect.method_5579().comp_349().method_5567();
            // A required name matches either the translated name (ignoring case) or, lowercased
            // with spaces turned into underscores, a substring of the method_5567 string. For
            // example, "night vision" matches a raw string containing "night_vision".
            boolean nameMatches = required.names().stream().anyMatch(name ->
                    name.equalsIgnoreCase(translated)
                    || raw.toLowerCase().contains(name.toLowerCase().replace(" ", "_")));
            // The level is zero-based here, so minLevel 2 needs method_5578 to be at least 1. The
            // first qualifying effect in collection order is returned.
            if (nameMatches && effect.method_5578() + 1 >= required.minLevel()) return effect;
        }
        return null;
    }

    private static List<Rule> load() {
        String json = "/assets/enough/data/donate_potions.json";
        try (InputStream stream = DonatePotionRegistry.class.getResourceAsStream(json)) {
            if (stream == null) return List.of();
            var root = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8)).getAsJsonObject();
            List<Rule> result = new ArrayList<>();
            for (JsonElement potionElement : root.getAsJsonArray("potions")) {
                var potion = potionElement.getAsJsonObject();
                List<RequiredEffect> requirements = new ArrayList<>();
                for (JsonElement effectElement : potion.getAsJsonArray("effects")) {
                    var effect = effectElement.getAsJsonObject();
                    var namesJson = effect.getAsJsonArray("name");
                    List<String> names = new ArrayList<>();
                    namesJson.forEach(name -> names.add(name.getAsString()));
                    requirements.add(new RequiredEffect(names, effect.get("minLevel").getAsInt()));
                }
                result.add(new Rule(potion.get("name").getAsString(), requirements));
            }
            return List.copyOf(result);
        } catch (Exception ignored) {
            return List.of();
        }
    }
}
