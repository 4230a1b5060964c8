/*
 * Keeps named waypoints grouped by a scope string, stores them as pretty-printed JSON in gps.json,
 * and lets `.gps add/list/remove` chat commands and public methods change them. One
 * CopyOnWriteArrayList holds every scope's waypoints, and each change rewrites the whole file
 * through save(). Readers filter that list by the current scope, so an "active index" is a
 * position in the filtered list and is recomputed on every call. renderOverlay runs per frame: it
 * drops event waypoints older than 15 minutes, projects the rest to the screen and draws a tag for
 * each one.
 */
package fun.quasaza.systems.gps;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fun.quasaza.mixins.accessors.GameRendererAccessor;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.font.TextGradientUtil;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;
import net.minecraft.class_5250;
import net.minecraft.class_8646;

import org.joml.Quaternionf;
import org.joml.Vector4f;

public final class GpsSystem {
    private static final class_310 mc = class_310.method_1551();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Static initializers run in textual order, and this constructor calls load(), which reads mc;
     * mc must stay declared above INSTANCE or it would still be null during load.
     */
    private static final GpsSystem INSTANCE = new GpsSystem();

    /**
     * Gson fills these fields by reflection, so the field names are the JSON keys and renaming
     * them orphans saved data; loaded entries keep their stored createdAt.
     */
    private static class Waypoint {
        String name;
        double x, y, z;
        String scope;
        boolean isEvent;
        long createdAt;

        Waypoint(String name, double x, double y, double z, String scope, boolean isEvent) {
            this.name = name;
            this.x = x; this.y = y; this.z = z;
            this.scope = scope;
            this.isEvent = isEvent;
            this.createdAt = System.currentTimeMillis();
        }

        class_243 getPos() { return new class_243(x, y, z); }
    }

    /**
     * Copy-on-write lets renderOverlay iterate a snapshot while chat commands add or remove
     * entries, at the cost of copying the array on each change.
     */
    private final List<Waypoint> waypoints = new CopyOnWriteArrayList<>();
    private GpsSystem() { load(); }
    public static GpsSystem getInstance() { return INSTANCE; }

    public record WaypointView(
            int activeIndex,
            String name,
            double x,
            double y,
            double z,
            boolean event,
            long createdAt,
            int distance
    ) {}

    public boolean openGuiIfBound(int key, class_310 client) {
        return false;
    }

    private Path getSaveFile() {
        return mc.field_1697.toPath().resolve("quasaza").resolve("gps.json");
    }

    /**
     * A missing file leaves the list empty and a JSON null leaves it unchanged; a parse or IO
     * error is only printed, so the list stays empty and the next save overwrites the unreadable
     * file.
     */
    private void load() {
        Path file = getSaveFile();
        if (!Files.exists(file)) return;
        try (Reader reader = Files.newBufferedReader(file)) {
            List<Waypoint> loaded = GSON.fromJson(reader, (Type) new TypeToken<List<Waypoint>>(){}.getType());
            if (loaded != null) {
                waypoints.clear();
                waypoints.addAll(loaded);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Writes all scopes, not just the current one; a failure is only printed and the in-memory
     * list is kept.
     */
    private void save() {
        Path file = getSaveFile();
        try {
            Files.createDirectories(file.getParent());
            try (Writer writer = Files.newBufferedWriter(file)) {
                GSON.toJson(waypoints, writer);
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    // Scope is the server address plus the anarchy number read from the sidebar title
    private String getCurrentScope() {
        if (mc.method_1542()) return "singleplayer";
        if (mc.method_1558() == null) return "unknown";

        // Example: host plus a sidebar title "Анархия-102" gives "host|anarchy-102"; a bare
        // "анархия" gives "host|anarchy-unknown"; no match gives "host|unknown", so waypoints
        // saved under one title are hidden under another.
        String ip = mc.method_1558().field_3761.toLowerCase();
        String subServer = "unknown";

        if (mc.field_1687 != null && mc.field_1687.method_8428() != null) {
            class_266 obj = mc.field_1687.method_8428().method_1189(class_8646.field_45157);
            if (obj != null && obj.method_1114() != null) {
                String title = obj.method_1114().getString().toLowerCase();
                // The title is lowercased first, so capitalisation does not matter; the pattern is
                // recompiled on every call, which means once per frame from renderOverlay.
                Matcher m = Pattern.compile("анархия\\s*[- ]?\\s*(\\d+)?").matcher(title);
                if (m.find()) {
                    subServer = "anarchy-" + (m.group(1) != null ? m.group(1) : "unknown");
                }
            }
        }
        return ip + "|" + subServer;
    }

    public String currentScopeLabel() {
        return getCurrentScope();
    }

    /**
     * Builds views in the same filtered order that removeActiveWaypoint uses, so an activeIndex
     * taken from here stays valid only until the list changes.
     */
    public List<WaypointView> listActiveWaypoints() {
        String scope = getCurrentScope();
        class_243 playerPos = mc.field_1724 == null ? null : mc.field_1724.method_19538();
        List<Waypoint> active = waypoints.stream()
                .filter(w -> w.scope.equals(scope))
                .collect(Collectors.toList());

        List<WaypointView> out = new ArrayList<>();
        for (int i = 0; i < active.size(); i++) {
            Waypoint waypoint = active.get(i);
            // With no player every distance is 0; otherwise the value from method_1022 is
            // truncated toward zero by the int cast.
            int distance = playerPos == null ? 0 : (int) playerPos.method_1022(waypoint.getPos());
            out.add(new WaypointView(
                    i,
                    waypoint.name,
                    waypoint.x,
                    waypoint.y,
                    waypoint.z,
                    waypoint.isEvent,
                    waypoint.createdAt,
                    distance
            ));
        }
        return out;
    }

    /**
     * Recomputes the filtered list rather than trusting a cached one. Waypoint does not override
     * equals, so remove() drops that exact object even if another entry has identical fields. The
     * file is saved only when something was removed.
     */
    public boolean removeActiveWaypoint(int activeIndex) {
        String scope = getCurrentScope();
        List<Waypoint> active = waypoints.stream()
                .filter(w -> w.scope.equals(scope))
                .collect(Collectors.toList());
        if (activeIndex < 0 || activeIndex >= active.size()) return false;

        boolean removed = waypoints.remove(active.get(activeIndex));
        if (removed) save();
        return removed;
    }

    public void addOrReplaceWaypoint(String name, double x, double y, double z) {
        addWaypoint(name, x, y, z, false);
    }

    public class_2338 currentPlayerBlockPos() {
        return mc.field_1724 == null ? null : mc.field_1724.method_24515();
    }

    /**
     * Replaces by name case-insensitively within this scope only: adding "Base" removes "base"
     * here but keeps "base" in other scopes. The new entry goes to the end with a fresh createdAt.
     */
    public void addWaypoint(String name, double x, double y, double z, boolean isEvent) {
        String scope = getCurrentScope();
        waypoints.removeIf(w -> w.scope.equals(scope) && w.name.equalsIgnoreCase(name));
        waypoints.add(new Waypoint(name, x, y, z, scope, isEvent));
        save();
    }

    /**
     * substring(5) drops the first five characters whatever they are, assuming a ".gps " prefix.
     * For example, ".gps add my base 10 64 -20" splits into add, my, base, 10, 64, -20.
     */
    public void onChatMessage(String message) {
        String trimmed = message.trim();
        // ".gps" alone has length 4 and shows help; ".gpsx" passes this check but leaves an empty
        // string, which split turns into one empty arg and the next check catches.
        if (trimmed.length() <= 4) { sendHelp(); return; }

        String[] args = trimmed.substring(5).trim().split("\\s+");
        if (args.length == 0 || args[0].isEmpty()) { sendHelp(); return; }

        String cmd = args[0].toLowerCase();
        String scope = getCurrentScope();
        List<Waypoint> activeWaypoints = waypoints.stream()
                .filter(w -> w.scope.equals(scope))
                .collect(Collectors.toList());

        switch (cmd) {
            case "add" -> {
                // Five args means the command, at least one name word and three coordinates.
                if (args.length < 5) { sendMessage("Использование: §f.gps add <имя> <x> <y> <z>"); return; }
                try {
                    // Coordinates are parsed from the end so the name may contain spaces; if any
                    // of the three fails to parse, nothing is added.
                    double z = Double.parseDouble(args[args.length - 1]);
                    double y = Double.parseDouble(args[args.length - 2]);
                    double x = Double.parseDouble(args[args.length - 3]);
                    StringBuilder nameBuilder = new StringBuilder();
                    // Rejoins the words between the command and x with single spaces, so repeated
                    // spaces in the name collapse; "my base" comes from args 1 and 2.
                    for (int i = 1; i < args.length - 3; i++) {
                        nameBuilder.append(args[i]).append(i == args.length - 4 ? "" : " ");
                    }
                    String name = nameBuilder.toString();
                    addWaypoint(name, x, y, z, false);
                    // The message shows truncated coordinates, while the stored waypoint keeps the
                    // full doubles.
                    sendMessage("Метка '§d" + name + "§f' установлена на §a" + (int)x + " " + (int)y + " " + (int)z);
                } catch (NumberFormatException e) { sendMessage("§cКоординаты должны быть числами!"); }
            }
            case "list" -> {
                if (activeWaypoints.isEmpty()) { sendMessage("На этом сервере активных меток нет."); return; }
                sendMessage("Активные метки:");
                for (int i = 0; i < activeWaypoints.size(); i++) {
                    Waypoint w = activeWaypoints.get(i);
                    // Numbers are shown 1-based, which is why remove subtracts 1; "remove 0"
                    // becomes -1 and is reported as not found.
                    sendMessage(" §8" + (i+1) + ". §d" + w.name + " §7(" + (int)w.x + " " + (int)w.y + " " + (int)w.z + ")");
                }
            }
            case "remove" -> {
                if (args.length < 2) { sendMessage("Укажите номер: §f.gps remove <номер>"); return; }
                try {
                    int index = Integer.parseInt(args[1]) - 1;
                    if (index >= 0 && index < activeWaypoints.size()) {
                        Waypoint toRemove = activeWaypoints.get(index);
                        // Unlike removeActiveWaypoint, this saves without checking the remove
                        // result.
                        waypoints.remove(toRemove);
                        save();
                        sendMessage("Метка '§d" + toRemove.name + "§f' удалена.");
                    } else {
                        sendMessage("§cМетка с таким номером не найдена.");
                    }
                } catch (NumberFormatException e) { sendMessage("§cНомер должен быть числом!"); }
            }
            default -> sendHelp();
        }
    }

    private void sendHelp() {
        sendMessage("Помощь:");
        sendMessage(" §d.gps add <имя> <x> <y> <z> §f- поставить метку");
        sendMessage(" §d.gps list §f- список всех меток");
        sendMessage(" §d.gps remove <номер> §f- удалить метку");
    }

    private void sendMessage(String text) {
        // Nothing is shown while mc.field_1705 is null; otherwise each line gets the gradient
        // prefix and a white style.
        if (mc.field_1705 != null) {
            class_5250 prefix = TextGradientUtil.gradient("cryem » ", 0x6D3BFF, 0xD2D5FF);
            class_5250 message = class_2561.method_43470(text).method_10862(class_2583.field_24360.method_36139(0xFFFFFF));
            mc.field_1705.method_1743().method_1812(prefix.method_10852(message));
        }
    }

    public void renderOverlay(class_332 ctx, float tickDelta) {
        // Expiry is checked only here, so event waypoints expire only while this overlay is being
        // rendered.
        if (mc.field_1724 == null || mc.field_1687 == null || waypoints.isEmpty()) return;

        // Event waypoints expire after 15 minutes
        long now = System.currentTimeMillis();
        // 15 * 60 * 1000 = 900000 ms; waypoints with isEvent false never expire.
        boolean removedOld = waypoints.removeIf(waypoint -> waypoint.isEvent && (now - waypoint.createdAt > 15 * 60 * 1000));
        if (removedOld) {
            save();
        }

        String scope = getCurrentScope();
        class_4184 camera = mc.field_1773.method_19418();

        for (Waypoint w : waypoints) {
            if (!w.scope.equals(scope)) continue;

            // The tag is anchored 1.5 above the stored point, but the distance is measured to the
            // stored point itself.
            class_243 pos2d = projectToScreen(w.x, w.y + 1.5, w.z, camera, tickDelta);
            if (pos2d != null) {
                double dist = mc.field_1724.method_19538().method_1022(w.getPos());
                drawGpsTag(ctx, w.name, (int)dist, (float)pos2d.field_1352, (float)pos2d.field_1351);
            }
        }
    }

    /**
     * With ry = y - 20, the icon starts at y - 18, the name at y + 2 and the distance at y + 11,
     * all centred on x.
     */
    private void drawGpsTag(class_332 ctx, String name, int distance, float x, float y) {
        String distText = distance + " блоков";
        float nameSize = 8.5f;
        float distSize = 7f;
        float iconSize = 18f;
        float ry = y - 20f;

        drawCenteredShadow(ctx, "\uF101", x, ry + 2f, iconSize, 0xFF8B5CFF, CustomFontRenderer.FontWeight.SOLAR_ICONS);
        drawCenteredShadow(ctx, name, x, ry + 22f, nameSize, 0xFFFFFFFF, CustomFontRenderer.FontWeight.SEMIBOLD);
        drawCenteredShadow(ctx, distText, x, ry + 31f, distSize, 0xFFFFFFFF, CustomFontRenderer.FontWeight.REGULAR);
    }

    private void drawCenteredShadow(class_332 ctx, String text, float cx, float y, float size, int color, CustomFontRenderer.FontWeight weight) {
        // Each line is centred by moving its start left by half of its measured width at that size
        // and weight.
        float width = CustomFontRenderer.getTextWidth(text, size, weight);
        float startX = cx - width / 2f;
        CustomFontRenderer.drawText(ctx, text, startX, y, size, color, weight);
    }

    // Projects a world position into scaled screen coordinates; null when behind the camera
    private static class_243 projectToScreen(double x, double y, double z, class_4184 camera, float tickDelta) {
        // Moves the point into camera-relative coordinates before rotating, so large world
        // coordinates lose less precision in the float conversion.
        class_243 camPos = camera.method_19326();
        Vector4f pos = new Vector4f(
                (float) (x - camPos.field_1352),
                (float) (y - camPos.field_1351),
                (float) (z - camPos.field_1350),
                1f
        );

        // The conjugate undoes the camera rotation, putting the point in view space where the
        // camera looks along negative z; points at or behind the camera plane (z >= 0) are
        // rejected.
        Quaternionf rotation = new Quaternionf(camera.method_23767()).conjugate();
        pos.rotate(rotation);

        if (pos.z >= 0) return null;

        GameRendererAccessor accessor = (GameRendererAccessor) mc.field_1773;
        double fov = accessor.invokeGetFov(camera, tickDelta, true);
        float halfFovTan = (float) Math.tan(Math.toRadians(fov) / 2.0);

        float screenHeight = mc.method_22683().method_4502();
        // scale maps a tangent of 1 to pixels. With fov 70 and height 480, tan 35° is about 0.700,
        // so scale is about 343, and a point at x = 1, z = -10 lands about 34 px right of centre.
        float scale = (screenHeight / 2f) / halfFovTan;

        // method_4486 halved gives the horizontal centre; y is subtracted because screen rows grow
        // downward while view-space y grows up.
        return new class_243(
                mc.method_22683().method_4486() / 2.0 + (pos.x / -pos.z) * scale,
                screenHeight / 2.0 - (pos.y / -pos.z) * scale,
                0
        );
    }
}
