// Stand-in for Minecraft 1.21.4 class_10151 (ShaderLoader, intermediary name): only the members this project calls; a program loads when its JSON (read with Gson) and the sources it names are on the class path and compile and link with GL (a broken one is logged and gives none).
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
import org.lwjgl.opengl.GL20;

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
            // Sources are compiled as read: the key's defines are not added and #moj_import lines
            // are not resolved, both of which Minecraft's shader loader does first.
            String vertex = read(json.get("vertex").getAsString(), ".vsh"), fragment = read(json.get("fragment").getAsString(), ".fsh");
            if (vertex == null || fragment == null) return null;
            link(id, vertex, fragment);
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

    private static String read(String id, String extension) throws Exception {
        try (InputStream in = open(id, extension)) { return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    // Compiles and links the two sources in the window's GL context and throws with GL's log on an error; the program
    // is deleted again, as nothing draws with it here.
    private static void link(String id, String vertex, String fragment) {
        int[] shaders = {compile(id, "vertex", GL20.GL_VERTEX_SHADER, vertex), compile(id, "fragment", GL20.GL_FRAGMENT_SHADER, fragment)};
        int program = GL20.glCreateProgram();
        for (int shader : shaders) GL20.glAttachShader(program, shader);
        GL20.glLinkProgram(program);
        String log = GL20.glGetProgramInfoLog(program);
        boolean linked = GL20.glGetProgrami(program, GL20.GL_LINK_STATUS) != 0;
        for (int shader : shaders) GL20.glDeleteShader(shader);
        GL20.glDeleteProgram(program);
        if (!linked) throw new IllegalStateException("Couldn't link program " + id + ": " + log.trim());
    }

    private static int compile(String id, String type, int glType, String source) {
        int shader = GL20.glCreateShader(glType);
        GL20.glShaderSource(shader, source);
        GL20.glCompileShader(shader);
        if (GL20.glGetShaderi(shader, GL20.GL_COMPILE_STATUS) != 0) return shader;
        String log = GL20.glGetShaderInfoLog(shader);
        GL20.glDeleteShader(shader);
        throw new IllegalStateException("Couldn't compile " + type + " shader (" + id + "): " + log.trim());
    }

    private static InputStream open(String id, String extension) {
        int colon = id.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : id.substring(0, colon);
        return class_10151.class.getResourceAsStream("/assets/" + namespace + "/shaders/" + id.substring(colon + 1) + extension);
    }
}
