// Stand-in for Minecraft 1.21.4 class_315 (GameOptions): the options this project reads and sets, kept in <gameDir>/options.txt.
package net.minecraft;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import org.lwjgl.glfw.GLFW;

public class class_315 {
    private final File optionsFile;
    private final List<class_7172<?>> all = new ArrayList<>();
    private final class_7172<Boolean> enableVsync = add("enableVsync", true);
    private final class_7172<Boolean> ao = add("ao", true);
    private final class_7172<Boolean> rawMouseInput = add("rawMouseInput", true);
    private final class_7172<Boolean> fullscreen = add("fullscreen", false);
    private final class_7172<Integer> guiScale = add("guiScale", 0);
    private final class_7172<class_4066> particles = add("particles", class_4066.field_18197);
    private final class_7172<Double> mouseSensitivity = add("mouseSensitivity", 0.5);
    private final class_7172<Integer> viewDistance = add("renderDistance", 12);
    private final class_7172<Integer> fov = add("fov", 70);
    private final class_7172<Double> entityDistanceScaling = add("entityDistanceScaling", 1.0);
    private final class_7172<Integer> maxFps = add("maxFps", 120);
    private final class_7172<class_5365> graphicsMode = add("graphicsMode", class_5365.field_25428);
    private final class_7172<Double> chatOpacity = add("chatOpacity", 1.0);
    private final class_7172<Double> chatLineSpacing = add("chatLineSpacing", 0.0);
    private final class_7172<Double> textBackgroundOpacity = add("textBackgroundOpacity", 0.5);
    private final class_7172<class_4061> attackIndicator = add("attackIndicator", class_4061.field_18152);
    private class_5498 perspective = class_5498.field_26664;
    private String field_1828;
    public boolean field_1842;
    /**
     * Key bindings are neither read from nor written to options.txt here, whereas GameOptions
     * stores each one as a key_ line.
     */
    public final class_304 field_1886 = new class_304("key.attack", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final class_304 field_1867 = new class_304("key.sprint", class_3675.class_307.field_1668, GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
    public final class_304 field_1907 = new class_304("key.playerlist", class_3675.class_307.field_1668, GLFW.GLFW_KEY_TAB, "key.categories.multiplayer");
    // The game's own bindings that only the client's tick and the handled screen read (class_310.handleInputEvents, class_746.tickMovement, class_465).
    final class_304 forwardKey = new class_304("key.forward", class_3675.class_307.field_1668, GLFW.GLFW_KEY_W, "key.categories.movement");
    final class_304 jumpKey = new class_304("key.jump", class_3675.class_307.field_1668, GLFW.GLFW_KEY_SPACE, "key.categories.movement");
    final class_304 useKey = new class_304("key.use", class_3675.class_307.field_1672, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    final class_304 dropKey = new class_304("key.drop", class_3675.class_307.field_1668, GLFW.GLFW_KEY_Q, "key.categories.inventory");
    final class_304 inventoryKey = new class_304("key.inventory", class_3675.class_307.field_1668, GLFW.GLFW_KEY_E, "key.categories.inventory");
    final class_304 chatKey = new class_304("key.chat", class_3675.class_307.field_1668, GLFW.GLFW_KEY_T, "key.categories.multiplayer");
    final class_304 perspectiveKey = new class_304("key.togglePerspective", class_3675.class_307.field_1668, GLFW.GLFW_KEY_F5, "key.categories.misc");
    final class_304[] hotbarKeys = new class_304[9];

    {
        for (int i = 0; i < 9; i++) hotbarKeys[i] = new class_304("key.hotbar." + (i + 1), class_3675.class_307.field_1668, GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
    }

    public class_315(File gameDir) {
        optionsFile = new File(gameDir, "options.txt");
        if (!optionsFile.isFile()) return;
        try {
            for (String line : Files.readAllLines(optionsFile.toPath(), StandardCharsets.UTF_8)) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon), value = line.substring(colon + 1);
                if (key.equals("fullscreenResolution")) field_1828 = value;
                for (class_7172<?> option : all) if (option.key().equals(key)) option.parse(value);
            }
        } catch (IOException | IllegalArgumentException e) {
            System.err.println("Failed to load options: " + e);
        }
    }

    private <T> class_7172<T> add(String key, T defaultValue) {
        class_7172<T> option = new class_7172<>(key, defaultValue);
        all.add(option);
        return option;
    }

    public class_7172<Boolean> method_42433() { return enableVsync; }
    public class_7172<Boolean> method_41792() { return ao; }
    public class_7172<Boolean> method_41807() { return rawMouseInput; }
    public class_7172<Boolean> method_42447() { return fullscreen; }
    public class_7172<Integer> method_42474() { return guiScale; }
    public class_7172<class_4066> method_42475() { return particles; }
    public class_7172<Double> method_42495() { return mouseSensitivity; }
    public class_7172<Integer> method_42503() { return viewDistance; }
    public class_7172<Integer> method_41808() { return fov; }
    public class_7172<Double> method_42517() { return entityDistanceScaling; }
    public class_7172<Integer> method_42524() { return maxFps; }
    public class_7172<class_5365> method_42534() { return graphicsMode; }
    public class_7172<Double> method_42542() { return chatOpacity; }
    public class_7172<Double> method_42546() { return chatLineSpacing; }
    public class_7172<Double> method_42550() { return textBackgroundOpacity; }
    public class_7172<class_4061> method_42565() { return attackIndicator; }

    public class_5498 method_31044() { return perspective; }

    public void method_31043(class_5498 perspective) { this.perspective = perspective; }

    public void method_1640() {
        StringBuilder out = new StringBuilder();
        for (class_7172<?> option : all) {
            Object value = option.method_41753();
            // Enum options are written by constant name and fov in degrees, with no version line.
            // Minecraft's options.txt holds numeric ids for such enums and fov as (degrees − 70) /
            // 40.
            out.append(option.key()).append(':').append(value instanceof Enum<?> e ? e.name() : value).append('\n');
        }
        if (field_1828 != null) out.append("fullscreenResolution:").append(field_1828).append('\n');
        try {
            Files.createDirectories(optionsFile.toPath().toAbsolutePath().getParent());
            Files.writeString(optionsFile.toPath(), out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}
