/*
 * Holds one prop of an emote: a name, its OBJ text kept verbatim, and texture bytes decoded from
 * base64. PulseEmotionModel builds each one from a props array element through parse.
 */
package fun.quasaza.systems.emotions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Base64;

/** Pulse prop payload preserved exactly as an OBJ source plus decoded texture bytes. */
public final class PulseEmotionProp {
    private final String name;
    private final String objSource;
    private final byte[] texturePng;

    private PulseEmotionProp(String name, String objSource, byte[] texturePng) {
        this.name = name;
        this.objSource = objSource;
        // The bytes are cloned here and again in texturePng(), so the stored array can't be
        // changed from outside; textureByteLength reads the size without a copy.
        this.texturePng = texturePng.clone();
    }

    static PulseEmotionProp parse(JsonObject object) {
        String name = requiredString(object, "name");
        String objSource = requiredString(object, "obj");
        String encodedTexture = requiredString(object, "texture");
        byte[] texturePng;
        // The basic decoder rejects characters outside the standard base64 alphabet; the error is
        // rethrown with the prop name so the bad entry can be found.
        try {
            texturePng = Base64.getDecoder().decode(encodedTexture);
        } catch (IllegalArgumentException exception) {
            throw new IllegalArgumentException("Invalid base64 texture for Pulse prop '" + name + "'", exception);
        }
        return new PulseEmotionProp(name, objSource, texturePng);
    }

    public String name() { return name; }
    public String objSource() { return objSource; }
    public byte[] texturePng() { return texturePng.clone(); }
    public int textureByteLength() { return texturePng.length; }

    private static String requiredString(JsonObject object, String field) {
        // A present JSON null counts as missing, and whitespace-only text counts as blank.
        JsonElement element = object.get(field);
        if (element == null || element.isJsonNull()) throw new IllegalArgumentException("Pulse prop is missing '" + field + "'");
        String value = element.getAsString();
        if (value.isBlank()) throw new IllegalArgumentException("Pulse prop field '" + field + "' is blank");
        return value;
    }
}
