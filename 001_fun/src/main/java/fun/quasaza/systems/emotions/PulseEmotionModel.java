/*
 * Reads a JSON emote description, checks its required fields, and holds the result as an immutable
 * model that turns a playback time into per-bone transforms. parse validates the root object,
 * hands the bobj string to BobjParser and hands each props entry to PulseEmotionProp; load feeds
 * parse a UTF-8 classpath resource named by a catalog entry. Sampling goes through normalizeFrame,
 * which wraps or clamps the requested frame against the duration before the animation is sampled,
 * and sampleSeconds converts seconds to frames first.
 */
package fun.quasaza.systems.emotions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** Immutable parsed representation of a Pulse emote in the `bobj/1` format. */
public final class PulseEmotionModel {
    /**
     * Conversion rate between seconds and the frame counts stored in duration, e.g. 40 frames last
     * 2.0 seconds and 1.5 seconds samples frame 30.
     */
    public static final double FRAMES_PER_SECOND = 20.0;

    private final String format;
    private final String name;
    private final String action;
    private final double durationFrames;
    private final boolean looping;
    private final BobjAnimation animation;
    private final JsonElement props;
    private final List<PulseEmotionProp> propModels;

    private PulseEmotionModel(String format, String name, String action, double durationFrames, boolean looping, BobjAnimation animation, JsonElement props) {
        this.format = format;
        this.name = name;
        this.action = action;
        this.durationFrames = durationFrames;
        this.looping = looping;
        this.animation = animation;
        // The JSON tree is deep-copied so later changes to the caller's element cannot reach this
        // model; props() copies again on the way out.
        this.props = props == null ? null : props.deepCopy();
        // parseProps reads the argument rather than the copy; both hold the same content, and an
        // absent or null props entry gives an empty list.
        this.propModels = parseProps(props);
    }

    public static PulseEmotionModel parse(Reader reader) {
        JsonElement parsed = JsonParser.parseReader(reader);
        if (!parsed.isJsonObject()) {
            throw new IllegalArgumentException("Pulse model root must be an object");
        }
        JsonObject root = parsed.getAsJsonObject();
        String format = requiredString(root, "format");
        if (!"bobj/1".equals(format)) {
            throw new IllegalArgumentException("Unsupported Pulse format: " + format);
        }
        String name = requiredString(root, "name");
        String action = requiredString(root, "action");
        // Duration is a frame count, not seconds; 0 is allowed and makes every sample land on
        // frame 0.
        double duration = required(root, "duration").getAsDouble();
        if (!Double.isFinite(duration) || duration < 0.0) {
            throw new IllegalArgumentException("duration must be a finite non-negative frame count");
        }
        boolean looping = required(root, "looping").getAsBoolean();
        // The animation is an embedded string parsed here, so a malformed bobj fails the whole
        // model load.
        BobjAnimation animation = BobjParser.parse(requiredString(root, "bobj"));
        // Props are optional: a missing key stores null, while an explicit JSON null is kept and
        // parses to no prop models.
        JsonElement props = root.get("props");
        return new PulseEmotionModel(format, name, action, duration, looping, animation, props);
    }

    public static PulseEmotionModel load(PulseEmotionCatalog.Entry entry) throws IOException {
        return load(entry, PulseEmotionModel.class.getClassLoader());
    }

    public static PulseEmotionModel load(PulseEmotionCatalog.Entry entry, ClassLoader classLoader) throws IOException {
        // The path is resolved against the given class loader; a null stream means the resource is
        // absent and is reported as an IOException rather than a parse error.
        InputStream stream = classLoader.getResourceAsStream(entry.resourcePath());
        if (stream == null) throw new IOException("Missing Pulse emote resource: " + entry.resourcePath());
        // Closing the reader also closes the underlying stream.
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) { return parse(reader); }
    }

    public String format() { return format; }
    public String name() { return name; }
    public String action() { return action; }
    public double durationFrames() { return durationFrames; }
    public double durationSeconds() { return durationFrames / FRAMES_PER_SECOND; }
    public boolean looping() { return looping; }
    public BobjAnimation animation() { return animation; }
    /**
     * Returns a new deep copy on each call, so callers may edit the result freely; it is empty
     * only when the key was absent.
     */
    public Optional<JsonElement> props() { return props == null ? Optional.empty() : Optional.of(props.deepCopy()); }

    public List<PulseEmotionProp> propModels() { return propModels; }

    public Map<String, BobjAnimation.BoneTransform> sampleFrame(double frame) {
        return animation.sample(normalizeFrame(frame));
    }

    public Map<String, BobjAnimation.BoneTransform> sampleSeconds(double seconds) {
        if (!Double.isFinite(seconds)) throw new IllegalArgumentException("seconds must be finite");
        return sampleFrame(seconds * FRAMES_PER_SECOND);
    }

    /**
     * Example with duration 40: when not looping, 50 becomes 40 and -3 becomes 0; when looping, 85
     * becomes 5 and -3 becomes 37, because Java's % keeps the dividend's sign and the negative
     * remainder is shifted up by one duration.
     */
    public double normalizeFrame(double frame) {
        if (!Double.isFinite(frame)) throw new IllegalArgumentException("frame must be finite");
        // A zero duration would make the modulo below NaN, so every frame maps to 0 instead.
        if (durationFrames <= 0.0) return 0.0;
        if (!looping) return Math.max(0.0, Math.min(durationFrames, frame));
        double normalized = frame % durationFrames;
        return normalized < 0.0 ? normalized + durationFrames : normalized;
    }

    /**
     * Treats a present JSON null the same as a missing key.
     */
    private static JsonElement required(JsonObject object, String field) {
        JsonElement value = object.get(field);
        if (value == null || value.isJsonNull()) throw new IllegalArgumentException("Pulse model is missing '" + field + "'");
        return value;
    }

    private static String requiredString(JsonObject object, String field) {
        String value = required(object, field).getAsString();
        if (value.isBlank()) throw new IllegalArgumentException("Pulse field '" + field + "' must not be blank");
        return value;
    }

    /**
     * The returned list is unmodifiable; any non-object array element or bad prop aborts the whole
     * parse.
     */
    private static List<PulseEmotionProp> parseProps(JsonElement props) {
        if (props == null || props.isJsonNull()) return List.of();
        if (!props.isJsonArray()) throw new IllegalArgumentException("Pulse 'props' must be an array");
        List<PulseEmotionProp> result = new ArrayList<>();
        for (JsonElement element : props.getAsJsonArray()) {
            if (!element.isJsonObject()) throw new IllegalArgumentException("Pulse prop must be an object");
            result.add(PulseEmotionProp.parse(element.getAsJsonObject()));
        }
        return List.copyOf(result);
    }
}
