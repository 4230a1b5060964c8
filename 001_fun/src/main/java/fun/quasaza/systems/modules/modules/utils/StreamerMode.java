/*
 * Hides the server's anarchy number and coordinates in displayed text, handling plain strings,
 * text components and ordered text. The anarchy id is picked up from scoreboard objectives and
 * from any filtered text matching ANARCHY_WITH_ID, then kept in the shared trackedAnarchy so that
 * later standalone copies of that number become 0. Strings are rewritten by successive regex
 * passes. Styled input is flattened to per-character style pairs, non-overlapping replacement
 * spans are gathered over its plain string, and new text is rebuilt from them. Bare number triples
 * are masked only when the same text also contains a coordinate keyword.
 */
package fun.quasaza.systems.modules.modules.utils;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_5250;
import net.minecraft.class_5481;

@Register(name = "Streamer Mode", id = "streamer_mode", description = "Скрывает координаты и номер анархии", category = Category.UTILS)
public class StreamerMode extends fun.quasaza.systems.modules.Module {
    public static StreamerMode INSTANCE;

    /**
     * Put in place of a whole anarchy-plus-number match, word included.
     */
    private static final String REPLACEMENT_DOMAIN = "enough";
    /**
     * Case-insensitive Russian or English word, then an optional separator, then a 1–4 digit id in
     * group 1; "Anarchy-602" yields "602".
     */
    private static final Pattern ANARCHY_WITH_ID = Pattern.compile("(?iu)(?:анархия|anarchy)\\s*[-—–:#№]?\\s*(\\d{1,4})");
    private static final Pattern ANY_NUMBER = Pattern.compile("\\d+");
    /**
     * "XYZ: 12.5 / 64 / -30" becomes "XYZ: 0 / 0 / 0"; groups 2 and 4 keep the original
     * separators.
     */
    private static final Pattern XYZ_SLASH = Pattern.compile("(?iu)\\bXYZ\\s*:\\s*(-?\\d+(?:[\\.,]\\d+)?)(\\s*/\\s*)(-?\\d+(?:[\\.,]\\d+)?)(\\s*/\\s*)(-?\\d+(?:[\\.,]\\d+)?)");
    /**
     * A single axis such as "x=120" becomes "x: 0", keeping the letter's case.
     */
    private static final Pattern XYZ_SINGLE = Pattern.compile("(?iu)\\b([XYZ])\\s*[:=]\\s*(-?\\d+(?:[\\.,]\\d+)?)");
    /**
     * Three numbers not touching other digits, with a middle value of at most 4 digits, such as
     * "120, 64, -300"; used only when COORD_CONTEXT also matches.
     */
    private static final Pattern COORD_TRIPLE = Pattern.compile("(?<!\\d)(-?\\d{1,7})(\\s*[,; ]\\s*)(-?\\d{1,4})(\\s*[,; ]\\s*)(-?\\d{1,7})(?!\\d)");
    private static final Pattern COORD_CONTEXT = Pattern.compile("(?iu)(\\bXYZ\\b|\\bcoords?\\b|\\bpos\\b|targeted\\s+(?:block|fluid|entity)|\\bblock\\s*:\\s*-?\\d|коорд|позици|координат)");

    /**
     * Shared across threads; the latest captured id wins, and this class only ever overwrites it,
     * never resets it to null.
     */
    private static volatile String trackedAnarchy = null;

    public StreamerMode() {
        INSTANCE = this;
    }

    public static boolean isActive() {
        return INSTANCE != null && INSTANCE.isEnabled();
    }

    public static void captureFromScoreboard(class_266 objective) {
        if (!isActive() || objective == null) return;

        captureAnarchyId(objective.method_1113());
        captureAnarchyId(objective.method_1114().getString());
    }

    /**
     * Captures first so an id seen for the first time is masked here as well. Example: "Anarchy
     * 602, coords 10 64 -20" gives "enough, coords 10 64 -20" and then "enough, coords 0 0 0",
     * because "coords" supplies the context.
     */
    public static String filter(String input) {
        if (input == null || input.isEmpty()) return input;
        if (!isActive()) return input;

        captureAnarchyId(input);

        String out = replaceAnarchyToken(input);
        String tracked = trackedAnarchy;
        if (tracked != null && !tracked.isEmpty()) out = replaceTrackedNumber(out, tracked);

        return maskCoordinates(out);
    }

    /**
     * Returns the original object when nothing matched, so unchanged text is passed through as is.
     */
    public static class_2561 filter(class_2561 text) {
        if (text == null) return null;
        if (!isActive()) return text;

        String plain = text.getString();
        captureAnarchyId(plain);

        List<StyledChar> chars = fromText(text);
        ReplaceResult replaced = replaceInStyled(chars);

        if (!replaced.changed) return text;
        return toMutableText(replaced.chars);
    }

    public static class_5481 filter(class_5481 orderedText) {
        if (orderedText == null) return null;
        if (!isActive()) return orderedText;

        // Works per code point; a supplementary character becomes two chars so indices line up
        // with toPlain.
        List<StyledChar> chars = fromOrderedText(orderedText);
        if (chars.isEmpty()) return orderedText;

        String plain = toPlain(chars);
        captureAnarchyId(plain);

        ReplaceResult replaced = replaceInStyled(chars);
        if (!replaced.changed) return orderedText;

        return toMutableText(replaced.chars).method_30937();
    }

    /**
     * Pass order sets priority: tryCover rejects any span overlapping an accepted one, so the
     * anarchy token wins over coordinates, and both win over the tracked number.
     */
    private static ReplaceResult replaceInStyled(List<StyledChar> source) {
        if (source.isEmpty()) return new ReplaceResult(source, false);

        String plain = toPlain(source);
        List<Span> spans = new ArrayList<>();
        // One flag per char of plain, shared by all passes.
        boolean[] covered = new boolean[plain.length()];

        collectRegexSpans(plain, ANARCHY_WITH_ID, covered, spans, m -> REPLACEMENT_DOMAIN);
        collectRegexSpans(plain, XYZ_SLASH, covered, spans, m -> "XYZ: 0" + m.group(2) + "0" + m.group(4) + "0");
        collectRegexSpans(plain, XYZ_SINGLE, covered, spans, m -> m.group(1) + ": 0");

        if (hasCoordinateContext(plain)) {
            collectRegexSpans(plain, COORD_TRIPLE, covered, spans, m -> "0" + m.group(2) + "0" + m.group(4) + "0");
        }

        // With tracked "602", the "602" in "room 602" is masked, but "6020" is left alone by
        // isNumberBoundary.
        String tracked = trackedAnarchy;
        if (tracked != null && !tracked.isEmpty()) {
            Matcher numMatcher = ANY_NUMBER.matcher(plain);
            while (numMatcher.find()) {
                int start = numMatcher.start();
                int end = numMatcher.end();
                if (!tracked.equals(plain.substring(start, end)) || !isNumberBoundary(plain, start, end)) continue;

                Span span = new Span(start, end, "0");
                if (tryCover(covered, span.start, span.end)) spans.add(span);
            }
        }

        if (spans.isEmpty()) return new ReplaceResult(source, false);

        // Spans come in pass order rather than position order, and the merge below needs them
        // ascending.
        spans.sort((a, b) -> Integer.compare(a.start, b.start));
        List<StyledChar> out = new ArrayList<>(source.size());

        int index = 0;
        int spanIndex = 0;
        // A replacement takes the style of the first char it covers, and length may change:
        // "anarchy 7" (9 chars) becomes "enough" (6).
        while (index < source.size()) {
            if (spanIndex < spans.size() && spans.get(spanIndex).start == index) {
                Span span = spans.get(spanIndex);
                class_2583 style = source.get(index).style;
                for (int j = 0; j < span.replacement.length(); j++) out.add(new StyledChar(span.replacement.charAt(j), style));
                index = span.end;
                spanIndex++;
            } else {
                out.add(source.get(index));
                index++;
            }
        }

        return new ReplaceResult(out, true);
    }

    private static String replaceAnarchyToken(String input) {
        return ANARCHY_WITH_ID.matcher(input).replaceAll(REPLACEMENT_DOMAIN);
    }

    private static String replaceTrackedNumber(String input, String tracked) {
        Matcher matcher = ANY_NUMBER.matcher(input);
        StringBuilder out = new StringBuilder(input.length());
        int cursor = 0;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String value = input.substring(start, end);
            boolean match = tracked.equals(value) && isNumberBoundary(input, start, end);
            if (!match) continue;
            out.append(input, cursor, start).append('0');
            cursor = end;
        }
        // cursor stays 0 only when nothing was replaced, since every replacement moves it past a
        // non-empty match.
        if (cursor == 0) return input;
        out.append(input, cursor, input.length());
        return out.toString();
    }

    private static String maskCoordinates(String input) {
        String out = input;
        out = replaceRegex(out, XYZ_SLASH, m -> "XYZ: 0" + m.group(2) + "0" + m.group(4) + "0");
        out = replaceRegex(out, XYZ_SINGLE, m -> m.group(1) + ": 0");
        if (hasCoordinateContext(out)) out = replaceRegex(out, COORD_TRIPLE, m -> "0" + m.group(2) + "0" + m.group(4) + "0");
        return out;
    }

    private static boolean hasCoordinateContext(String input) {
        return input != null && COORD_CONTEXT.matcher(input).find();
    }

    /**
     * quoteReplacement keeps any "$" or "\" in group text literal.
     */
    private static String replaceRegex(String input, Pattern pattern, Function<Matcher, String> replacementFactory) {
        Matcher matcher = pattern.matcher(input);
        StringBuffer sb = new StringBuffer(input.length());
        boolean changed = false;
        while (matcher.find()) {
            String replacement = replacementFactory.apply(matcher);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
            changed = true;
        }
        // Returns the same instance when there is no match.
        if (!changed) return input;
        matcher.appendTail(sb);
        return sb.toString();
    }

    private static void collectRegexSpans(String plain, Pattern pattern, boolean[] covered, List<Span> spans, Function<Matcher, String> replacementFactory) {
        Matcher matcher = pattern.matcher(plain);
        while (matcher.find()) {
            Span span = new Span(matcher.start(), matcher.end(), replacementFactory.apply(matcher));
            if (tryCover(covered, span.start, span.end)) spans.add(span);
        }
    }

    private static void captureAnarchyId(String text) {
        if (text == null || text.isEmpty()) return;

        Matcher matcher = ANARCHY_WITH_ID.matcher(text);
        if (matcher.find()) {
            String id = matcher.group(1);
            if (id != null && !id.isBlank()) trackedAnarchy = id;
        }
    }

    /**
     * All or nothing: the range is marked only if none of it is taken yet, and empty or
     * out-of-range spans are rejected.
     */
    private static boolean tryCover(boolean[] covered, int start, int end) {
        if (start < 0 || end > covered.length || start >= end) return false;

        for (int i = start; i < end; i++) {
            if (covered[i]) return false;
        }
        for (int i = start; i < end; i++) covered[i] = true;
        return true;
    }

    private static boolean isNumberBoundary(String text, int start, int end) {
        if (start < 0 || end > text.length() || start >= end) return false;

        // The ends of the string count as boundaries through the space placeholder.
        char left = start > 0 ? text.charAt(start - 1) : ' ';
        char right = end < text.length() ? text.charAt(end) : ' ';
        return !Character.isDigit(left) && !Character.isDigit(right);
    }

    private static List<StyledChar> fromText(class_2561 text) {
        List<StyledChar> out = new ArrayList<>();
        // Returning Optional.empty keeps the visitor going over every part; field_24360 is the
        // starting style passed to it.
        text.method_27658((style, string) -> {
            if (string != null && !string.isEmpty()) {
                for (int i = 0; i < string.length(); i++) out.add(new StyledChar(string.charAt(i), style));
            }
            return Optional.empty();
        }, class_2583.field_24360);
        return out;
    }

    private static List<StyledChar> fromOrderedText(class_5481 orderedText) {
        List<StyledChar> out = new ArrayList<>();
        orderedText.accept((index, style, codePoint) -> {
            char[] chars = Character.toChars(codePoint);
            for (char c : chars) out.add(new StyledChar(c, style));
            return true;
        });
        return out;
    }

    private static String toPlain(List<StyledChar> chars) {
        StringBuilder sb = new StringBuilder(chars.size());
        for (StyledChar ch : chars) sb.append(ch.chr);
        return sb.toString();
    }

    /**
     * Each run of consecutive chars with an equal style becomes one literal child, so styles AABBA
     * produce three children.
     */
    private static class_5250 toMutableText(List<StyledChar> chars) {
        class_5250 out = class_2561.method_43473();
        if (chars.isEmpty()) return out;

        class_2583 currentStyle = chars.get(0).style;
        StringBuilder segment = new StringBuilder();
        for (StyledChar ch : chars) {
            if (!ch.style.equals(currentStyle)) {
                out.method_10852(class_2561.method_43470(segment.toString()).method_10862(currentStyle));
                segment.setLength(0);
                currentStyle = ch.style;
            }

            segment.append(ch.chr);
        }

        if (!segment.isEmpty()) out.method_10852(class_2561.method_43470(segment.toString()).method_10862(currentStyle));
        return out;
    }

    private record StyledChar(char chr, class_2583 style) {
    }

    private record Span(int start, int end, String replacement) {
    }

    private record ReplaceResult(List<StyledChar> chars, boolean changed) {
    }
}
