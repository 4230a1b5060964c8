/*
 * Masks the player's own names in plain strings and in both kinds of styled text whenever this
 * module is enabled, replacing them with a configured nickname. StreamerMode.filter runs first
 * whenever either mode is active. The own names come from collectOwnNames, which rebuilds a cached
 * name set and precompiled patterns only when its key string changes. Plain strings go through
 * regex replacement. Styled text is flattened into per-character StyledChar lists, rewritten by a
 * longest-first scan in replaceInStyled, and then regrouped into styled segments by toMutableText.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.settings.StringSetting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

@Register(
        name = "Name Protect",
        id = "name_protect",
        description = "Скрывает ник",
        category = Category.UTILS
)
public class NameProtect extends fun.quasaza.systems.modules.Module {

    /**
     * Set by the constructor so the static helpers can reach the enabled state and the nickname
     * setting; it stays null until the module is constructed.
     */
    public static NameProtect INSTANCE;

    public final StringSetting nickname = add(new StringSetting("Ник", "nick", "Замененный ник", "Player", 64, "Ваш ник", StringSetting.InputMode.ANY));

    public NameProtect() {
        INSTANCE = this;
    }

    public static boolean isActive() {
        return INSTANCE != null && INSTANCE.isEnabled();
    }

    /**
     * Falls back to "Player" when no instance exists or the setting is null or blank, so a
     * replacement is never empty.
     */
    public static String getMaskedName() {
        if (INSTANCE == null) return "Player";
        String v = INSTANCE.nickname.get();
        return (v == null || v.isBlank()) ? "Player" : v;
    }

    public static String protect(String text) {
        // Returns the input untouched only when both modes are off. The second check lets
        // StreamerMode filter even while this module is disabled.
        if (!isActive() && !StreamerMode.isActive()) return text;
        text = StreamerMode.filter(text);
        if (!isActive() || text == null || text.isEmpty()) return text;

        String res = text;
        String masked = getMaskedName();
        // Ensure caches are fresh even for plain String callers.
        collectOwnNames();
        for (int i = 0; i < cachedNameList.size(); i++) {
            String name = cachedNameList.get(i);
            // Names equal to the mask are skipped, since replacing them would change nothing.
            if (name.equalsIgnoreCase(masked)) continue;
            // A cheap scan first, so the regex replaceAll runs only on strings that contain the
            // name.
            if (!containsIgnoreCase(res, name)) continue;
            // quoteReplacement keeps characters such as '$' or '\' in the nickname from being read
            // as group references.
            res = cachedPatterns.get(i).matcher(res).replaceAll(Matcher.quoteReplacement(masked));
        }
        return res;
    }

    public static class_2561 protect(class_2561 text) {
        if (!isActive() && !StreamerMode.isActive()) return text;
        text = StreamerMode.filter(text);
        if (!isActive() || text == null) return text;

        List<StyledChar> chars = fromText(text);
        ReplaceResult res = replaceInStyled(chars);
        // Returns the original object when nothing matched, so unchanged text keeps its original
        // structure instead of being rebuilt.
        if (!res.changed) return text;
        return toMutableText(res.chars);
    }

    public static class_5481 protect(class_5481 orderedText) {
        if (!isActive() && !StreamerMode.isActive()) return orderedText;
        orderedText = StreamerMode.filter(orderedText);
        if (!isActive() || orderedText == null) return orderedText;

        List<StyledChar> chars = fromOrderedText(orderedText);
        ReplaceResult res = replaceInStyled(chars);
        if (!res.changed) return orderedText;
        return toMutableText(res.chars).method_30937();
    }

    private static Set<String> cachedNames = Set.of();
    private static List<String> cachedNameList = List.of();
    private static List<Pattern> cachedPatterns = List.of();
    /**
     * Holds the key of the last rebuild; collectOwnNames compares against it to decide whether the
     * three caches above are still current.
     */
    private static String cachedNamesKey;

    private static boolean containsIgnoreCase(String text, String needle) {
        // When the needle is longer than the text, max is negative, the loop never runs, and the
        // result is false.
        int max = text.length() - needle.length();
        for (int i = 0; i <= max; i++) {
            if (text.regionMatches(true, i, needle, 0, needle.length())) return true;
        }
        return false;
    }

    private static Set<String> collectOwnNames() {
        class_310 mc = class_310.method_1551();
        if (mc == null) return Set.of();

        // The key joins the name from mc.method_1548() with both names from mc.field_1724, using
        // empty parts when absent. If building it throws, the key stays null and the caches are
        // rebuilt on every call.
        String key = null;
        try {
            key = (mc.method_1548() == null ? "" : mc.method_1548().method_1676())
                    + "|" + (mc.field_1724 == null ? "" : (mc.field_1724.method_7334().getName() + "|" + mc.field_1724.method_5477().getString()));
        } catch (Exception ignored) {
        }

        if (key != null && key.equals(cachedNamesKey)) return cachedNames;

        Set<String> names = new LinkedHashSet<>();
        try {
            if (mc.method_1548() != null && mc.method_1548().method_1676() != null) names.add(mc.method_1548().method_1676());
        } catch (Exception ignored) {
        }
        if (mc.field_1724 != null) {
            try {
                names.add(mc.field_1724.method_5477().getString());
            } catch (Exception ignored) {
            }
            try {
                if (mc.field_1724.method_7334() != null && mc.field_1724.method_7334().getName() != null) names.add(mc.field_1724.method_7334().getName());
            } catch (Exception ignored) {
            }
        }
        // Trims each name and drops null and empty results. The LinkedHashSet also merges
        // duplicates, so a name reported by two sources appears once.
        Set<String> finalNames = new LinkedHashSet<>();
        for (String n : names) {
            if (n == null) continue;
            String t = n.trim();
            if (!t.isEmpty()) finalNames.add(t);
        }

        List<String> list = new ArrayList<>(finalNames);
        List<Pattern> patterns = new ArrayList<>(list.size());
        for (String n : list) {
            // Quoting makes each name match literally. UNICODE_CASE extends case-insensitive
            // matching beyond ASCII letters.
            patterns.add(Pattern.compile(Pattern.quote(n), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE));
        }

        cachedNameList = List.copyOf(list);
        cachedPatterns = List.copyOf(patterns);
        cachedNames = Collections.unmodifiableSet(finalNames);
        cachedNamesKey = key;
        return cachedNames;
    }

    private static List<StyledChar> fromText(class_2561 text) {
        List<StyledChar> out = new ArrayList<>();
        text.method_27658((style, string) -> {
            appendStyledString(out, string, style);
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    private static List<StyledChar> fromOrderedText(class_5481 orderedText) {
        List<StyledChar> out = new ArrayList<>();
        orderedText.accept((index, style, codePoint) -> {
            // Supplementary code points become two chars here, keeping the list char-aligned with
            // the String-based targets used for matching.
            char[] chars = Character.toChars(codePoint);
            for (char c : chars) out.add(new StyledChar(c, style));
            return true;
        });
        return out;
    }

    private static void appendStyledString(List<StyledChar> out, String string, class_2583 style) {
        if (string == null || string.isEmpty()) return;
        for (int i = 0; i < string.length(); i++) {
            out.add(new StyledChar(string.charAt(i), style));
        }
    }

    private static ReplaceResult replaceInStyled(List<StyledChar> source) {
        if (source.isEmpty()) return new ReplaceResult(source, false);

        List<String> targets = new ArrayList<>();
        for (String n : collectOwnNames()) {
            if (n != null && !n.isBlank()) targets.add(n);
        }
        if (targets.isEmpty()) return new ReplaceResult(source, false);
        // Sorts longest first, so overlapping names resolve to the longest. For example, with
        // names "Steve" and "Steve_1", the text "hi Steve_1" becomes "hi Player" rather than "hi
        // Player_1".
        targets.sort((a, b) -> Integer.compare(b.length(), a.length()));

        List<StyledChar> out = new ArrayList<>(source.size());
        String replacement = getMaskedName();
        boolean changed = false;

        int i = 0;
        while (i < source.size()) {
            String match = null;
            int matchLen = 0;
            for (String target : targets) {
                if (target.isEmpty()) continue;
                if (regionMatchesIgnoreCase(source, i, target)) {
                    match = target;
                    matchLen = target.length();
                    break;
                }
            }

            if (match != null) {
                changed = true;
                // The whole replacement takes the style of the first matched character, even if
                // the match spanned several styles.
                class_2583 style = source.get(i).style;
                for (int j = 0; j < replacement.length(); j++) {
                    out.add(new StyledChar(replacement.charAt(j), style));
                }
                // Skipping past the match means replaced text is never rescanned, so a nickname
                // that contains an own name cannot recurse.
                i += matchLen;
            } else {
                out.add(source.get(i));
                i++;
            }
        }

        return new ReplaceResult(out, changed);
    }

    private static boolean regionMatchesIgnoreCase(List<StyledChar> source, int offset, String target) {
        if (offset < 0 || target == null) return false;
        if (offset + target.length() > source.size()) return false;
        for (int i = 0; i < target.length(); i++) {
            char a = source.get(offset + i).chr;
            char b = target.charAt(i);
            // Compares case-insensitively one char at a time with Character.toLowerCase, which is
            // simpler than the regex case folding used for plain strings.
            if (Character.toLowerCase(a) != Character.toLowerCase(b)) return false;
        }
        return true;
    }

    private static class_5250 toMutableText(List<StyledChar> chars) {
        class_5250 out = class_2561.method_43473();
        if (chars.isEmpty()) return out;

        class_2583 currentStyle = chars.get(0).style;
        StringBuilder segment = new StringBuilder();

        // Consecutive characters with equal styles are merged into one literal sibling. For
        // example, styles A, A, B over "abc" yield two siblings, "ab" with A and "c" with B.
        for (StyledChar ch : chars) {
            if (!ch.style.equals(currentStyle)) {
                out.method_10852(class_2561.method_43470(segment.toString()).method_10862(currentStyle));
                segment.setLength(0);
                currentStyle = ch.style;
            }
            segment.append(ch.chr);
        }

        if (segment.length() > 0) {
            out.method_10852(class_2561.method_43470(segment.toString()).method_10862(currentStyle));
        }

        return out;
    }

    /**
     * One UTF-16 char paired with the style it was read with, so replacement can work per
     * character while keeping formatting.
     */
    private record StyledChar(char chr, class_2583 style) {
    }

    private record ReplaceResult(List<StyledChar> chars, boolean changed) {
    }
}
