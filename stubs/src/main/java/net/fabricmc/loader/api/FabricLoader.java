// Stand-in for the Fabric loader's FabricLoader: game and config dirs from system properties, mods from the class path's fabric.mod.json files.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Map;
import java.util.Optional;

public class FabricLoader {
    private static final String MOD_JSON = "fabric.mod.json";
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() { return INSTANCE; }

    // -Dminecraft.gameDir (the client's game dir too), default "run" under the working directory; absolute and normalised.
    public Path getGameDir() { return Path.of(System.getProperty("minecraft.gameDir", "run")).toAbsolutePath().normalize(); }

    // -Dfabric.configDir, default <gameDir>/config.
    public Path getConfigDir() {
        String dir = System.getProperty("fabric.configDir");
        return dir != null ? Path.of(dir).toAbsolutePath().normalize() : getGameDir().resolve("config");
    }

    // The mod whose fabric.mod.json on the class path has this id; its files are looked up beside that json.
    public Optional<ModContainer> getModContainer(String id) {
        // Each call rescans and reparses every fabric.mod.json on the class path, and an
        // unreadable one throws UncheckedIOException, whereas the Fabric loader answers from the
        // mods it loaded at start-up.
        try {
            Enumeration<URL> jsons = FabricLoader.class.getClassLoader().getResources(MOD_JSON);
            while (jsons.hasMoreElements()) {
                URL url = jsons.nextElement();
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonElement modId = JsonParser.parseReader(reader).getAsJsonObject().get("id");
                    if (modId != null && id.equals(modId.getAsString())) {
                        Path root = root(url.toURI());
                        return Optional.of(file -> Optional.of(root.resolve(file)).filter(Files::exists));
                    }
                }
            }
            return Optional.empty();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Path root(URI json) throws IOException {
        if (!"jar".equals(json.getScheme())) return Path.of(json).getParent();
        String spec = json.toString();
        URI jar = URI.create(spec.substring(0, spec.indexOf("!/") + 2));
        FileSystem fs;
        try {
            fs = FileSystems.newFileSystem(jar, Map.of());
        } catch (FileSystemAlreadyExistsException e) {
            fs = FileSystems.getFileSystem(jar);
        }
        return fs.getPath("/");
    }
}
