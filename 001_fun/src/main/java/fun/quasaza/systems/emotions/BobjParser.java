/*
 * Turns BOBJ text into a BobjAnimation, one line per command. The an command names the animation
 * and ao selects a bone. ag selects a channel and axis for that bone, and kf appends a keyframe to
 * the selected track. Each command depends on the one before it in that chain, so the local
 * variables carry state between lines. Any failure inside a line is rethrown with its line number.
 * After the loop the collected tracks are checked as a whole and passed to the BobjAnimation
 * constructor.
 */
package fun.quasaza.systems.emotions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BobjParser {
    private BobjParser() {
    }

    /**
     * Every rejection, including number parsing errors, surfaces as IllegalArgumentException.
     */
    public static BobjAnimation parse(String source) {
        if (source == null) {
            throw new IllegalArgumentException("source must not be null");
        }

        String animationName = null;
        String currentBone = null;
        BobjAnimation.TrackKey currentTrack = null;
        Map<BobjAnimation.TrackKey, List<BobjAnimation.Keyframe>> tracks = new LinkedHashMap<>();
        // \R matches any line break. The -1 keeps trailing empty lines, which the empty-line check
        // then skips.
        String[] lines = source.split("\\R", -1);

        for (int lineIndex = 0; lineIndex < lines.length; lineIndex++) {
            String line = lines[lineIndex].trim();
            if (line.isEmpty()) {
                continue;
            }

            // The line is non-empty after trimming, so parts[0] always exists.
            String[] parts = line.split("\\s+");
            try {
                switch (parts[0]) {
                    case "an" -> {
                        require(parts, 2, "an <animation>");
                        // Only one animation per source; a second an fails.
                        if (animationName != null) {
                            throw new IllegalArgumentException("Multiple animations in one BOBJ");
                        }
                        animationName = parts[1];
                        currentBone = null;
                        currentTrack = null;
                    }
                    case "ao" -> {
                        requireAnimation(animationName);
                        require(parts, 2, "ao <bone>");
                        currentBone = parts[1];
                        // Clearing the track forces a new ag before kf can add to the new bone.
                        currentTrack = null;
                    }
                    case "ag" -> {
                        requireAnimation(animationName);
                        if (currentBone == null) {
                            throw new IllegalArgumentException("ag appears before ao");
                        }
                        require(parts, 3, "ag <channel> <axis>");
                        BobjAnimation.Channel channel = BobjAnimation.Channel.parse(parts[1]);
                        // A non-numeric axis throws NumberFormatException, a subclass of
                        // IllegalArgumentException, so it is wrapped with the line number. The
                        // range check happens in TrackKey.
                        int axis = Integer.parseInt(parts[2]);
                        currentTrack = new BobjAnimation.TrackKey(currentBone, channel, axis);
                        // Repeating the same ag reuses the existing list, so its keyframes append.
                        // Their frame order is checked later by Track.
                        tracks.computeIfAbsent(currentTrack, ignored -> new ArrayList<>());
                    }
                    case "kf" -> {
                        requireAnimation(animationName);
                        if (currentTrack == null) {
                            throw new IllegalArgumentException("kf appears before ag");
                        }
                        require(parts, 4, "kf <frame> <value> <interpolation> [handles]");
                        double frame = Double.parseDouble(parts[1]);
                        double value = Double.parseDouble(parts[2]);
                        // Case-insensitive, so "bezier" gives BEZIER; an unknown name throws from
                        // valueOf.
                        BobjAnimation.Interpolation interpolation = BobjAnimation.Interpolation.valueOf(
                                parts[3].toUpperCase(Locale.ROOT)
                        );
                        BobjAnimation.ControlPoint leftHandle = null;
                        BobjAnimation.ControlPoint rightHandle = null;
                        // Handles are read only when all four numbers are present. With 5 to 7
                        // tokens the extras are ignored unless the keyframe is BEZIER, and tokens
                        // past the eighth are always ignored.
                        if (parts.length >= 8) {
                            leftHandle = new BobjAnimation.ControlPoint(
                                    Double.parseDouble(parts[4]),
                                    Double.parseDouble(parts[5])
                            );
                            rightHandle = new BobjAnimation.ControlPoint(
                                    Double.parseDouble(parts[6]),
                                    Double.parseDouble(parts[7])
                            );
                        } else if (interpolation == BobjAnimation.Interpolation.BEZIER) {
                            throw new IllegalArgumentException("BEZIER keyframe is missing its four handle values");
                        }
                        // The list exists because the ag that set currentTrack created it.
                        tracks.get(currentTrack).add(new BobjAnimation.Keyframe(
                                frame,
                                value,
                                interpolation,
                                leftHandle,
                                rightHandle
                        ));
                    }
                    default -> throw new IllegalArgumentException("Unknown BOBJ command: " + parts[0]);
                }
            } catch (IllegalArgumentException exception) {
                // Reports the 1-based line number and the trimmed line, and keeps the original
                // exception as the cause.
                throw new IllegalArgumentException(
                        "Invalid BOBJ at line " + (lineIndex + 1) + ": " + line,
                        exception
                );
            }
        }

        // Empty or whitespace-only sources end up here.
        if (animationName == null) {
            throw new IllegalArgumentException("BOBJ has no animation header");
        }
        if (tracks.isEmpty()) {
            throw new IllegalArgumentException("BOBJ animation has no tracks");
        }
        // An ag with no kf lines leaves an empty list. This check names that track key before
        // Track's generic check would run.
        for (Map.Entry<BobjAnimation.TrackKey, List<BobjAnimation.Keyframe>> entry : tracks.entrySet()) {
            if (entry.getValue().isEmpty()) {
                throw new IllegalArgumentException("BOBJ track has no keyframes: " + entry.getKey());
            }
        }

        return new BobjAnimation(animationName, tracks);
    }

    private static void requireAnimation(String animationName) {
        if (animationName == null) {
            throw new IllegalArgumentException("Command appears before an");
        }
    }

    /**
     * Checks only the minimum token count; extra tokens pass.
     */
    private static void require(String[] parts, int minimum, String syntax) {
        if (parts.length < minimum) {
            throw new IllegalArgumentException("Expected " + syntax);
        }
    }
}
