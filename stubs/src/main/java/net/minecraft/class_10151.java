// Stand-in for Minecraft 1.21.4 class_10151 (ShaderLoader, intermediary name): only the members this project calls; a program loads when its JSON (read with Gson) and the sources it names are on the class path, nothing is compiled.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_10151 {
    private final Map<class_10156, class_5944> programs = new HashMap<>();

    public class_5944 method_64062(class_10156 key) {
        if (!programs.containsKey(key)) programs.put(key, load(key));
        return programs.get(key);
    }

    private static class_5944 load(class_10156 key) {
        String id = key.configId().toString();
        try (InputStream in = open(id, ".json")) {
            if (in == null) return null;
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            if (!exists(json.get("vertex").getAsString(), ".vsh") || !exists(json.get("fragment").getAsString(), ".fsh")) return null;
            Map<String, class_284> uniforms = new LinkedHashMap<>();
            if (json.has("uniforms")) {
                for (JsonElement element : json.getAsJsonArray("uniforms")) {
                    JsonObject uniform = element.getAsJsonObject();
                    String name = uniform.get("name").getAsString();
                    uniforms.put(name, new class_284(name, uniform.has("count") ? uniform.get("count").getAsInt() : 1));
                }
            }
            return new class_5944(uniforms);
        } catch (Exception e) {
            System.err.println("Failed to load shader program " + id + ": " + e);
            return null;
        }
    }

    private static boolean exists(String id, String extension) throws Exception {
        try (InputStream in = open(id, extension)) { return in != null; }
    }

    private static InputStream open(String id, String extension) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        return class_10151.class.getResourceAsStream("/assets/" + namespace + "/shaders/" + id.substring(colon + 1) + extension);
    }
}
