/*
 * Drives a radial emote picker and tracks, per player UUID, which emotion is playing so player
 * models can be posed from it. A key press opens the wheel. Pointer and scroll input then pick a
 * slot on the current page, and the key release plays the hovered emotion. Playing an emotion
 * stores a local ActiveEmotion, saves the current perspective option and switches it, then asks
 * RemoteConfig to sync. appendSync and applySync exchange the local emotion and the remote
 * emotions as JSON. tick ends local playback on expiry, movement or bad state, and apply uses the
 * active map and a lazily loaded model cache to pose body parts.
 */
package fun.quasaza.systems.emotions;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import fun.quasaza.systems.emotions.render.BobjRig;
import fun.quasaza.systems.emotions.render.BobjSpace;
import fun.quasaza.systems.emotions.render.PulseEmotionRenderer;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.client.Emotions;
import fun.quasaza.systems.network.RemoteConfig;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.ui.screen.EmotionWheelScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.blur.GlassUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_10055;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_5498;
import net.minecraft.class_630;

import org.joml.Matrix4f;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Emotion wheel UI and the emotions currently played by the local player and by synced players.
 * While the local player plays an emotion the camera is switched to third person and restored after.
 */
public final class EmotionWheelManager {
    private static final Logger LOGGER = LoggerFactory.getLogger("cryem/Emotions");
    /**
     * Wheel order follows this array: the emotion shown in a slot is TYPES[page * PAGE_SIZE +
     * slot].
     */
    private static final EmotionType[] TYPES = EmotionType.values();
    /**
     * Slots per wheel page; each slot spans 360 / 8 = 45 degrees.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Fade lengths used by ActiveEmotion.blend; the linear ramp over these spans is passed through
     * smoothStep afterwards.
     */
    private static final float FADE_IN_MS = 180.0f;
    private static final float FADE_OUT_MS = 240.0f;

    /**
     * Radii in unscaled pixels; updateHovered tests against them directly, while render shrinks
     * them by up to 0.82 during the open animation.
     */
    private static final float INNER_RADIUS = 48.0f;
    private static final float OUTER_RADIUS = 108.0f;
    /**
     * Split in half to each edge of a sector, leaving 1.6 degrees of dead zone on either side of
     * every boundary.
     */
    private static final float SECTOR_GAP_DEGREES = 3.2f;
    private static final int WHEEL_PIECE_COLOR = 0xFF121214;
    /**
     * Every alpha below is also multiplied by the eased open animation, so the whole wheel fades
     * together.
     */
    private static final float WHEEL_SCRIM_ALPHA = 0.30f;
    private static final float WHEEL_BLUR_ALPHA = 0.65f;
    private static final float WHEEL_BASE_ALPHA = 0.90f;
    /**
     * Lower than the base alpha, so a hovered piece becomes more translucent as its hover value
     * goes from 0 to 1.
     */
    private static final float WHEEL_HOVER_ALPHA = 0.80f;

    private static final EmotionWheelManager INSTANCE = new EmotionWheelManager();

    private final class_310 mc = class_310.method_1551();
    /**
     * At most one emotion per UUID; the entry for the local UUID is the only one with local =
     * true, because applySync skips that UUID.
     */
    private final Map<UUID, ActiveEmotion> active = new ConcurrentHashMap<>();
    /**
     * Loaded models plus a negative cache of types whose load failed; both are written only under
     * synchronized (models) and emptied by reloadResources.
     */
    private final Map<EmotionType, PulseEmotionModel> models = new EnumMap<>(EmotionType.class);
    private final Set<EmotionType> failedModels = new HashSet<>();
    /**
     * Animated hover value per slot position, 0 to 1, indexed by slot rather than emotion, so it
     * carries over when the page changes.
     */
    private final float[] slotHover = new float[PAGE_SIZE];

    private boolean open;
    /**
     * Open progress from 0 to 1, eased toward open ? 1 : 0 each rendered frame.
     */
    private float animation;
    private long lastFrame;
    /**
     * Pointer offset from the screen centre, in the same units as the wheel radii.
     */
    private double cursorX;
    private double cursorY;
    private int page;
    /**
     * Slot under the pointer, or -1; hovered is the emotion in that slot.
     */
    private int stickySlot = -1;
    private EmotionType hovered;
    /**
     * Non-null only while a local emotion has changed the perspective option; restorePerspective
     * writes it back and clears it.
     */
    private class_5498 savedPerspective;

    private EmotionWheelManager() {
    }

    public static EmotionWheelManager getInstance() {
        return INSTANCE;
    }

    public boolean capturesLook() {
        return open;
    }

    /**
     * Returns true when the key event is consumed. Press opens the wheel only when field_1724 and
     * field_1687 are set and no screen is shown. Release recomputes the hover from the last
     * pointer position, captures it before closing, dismisses the wheel screen and then plays the
     * captured emotion. Other actions for the wheel key are consumed only while the wheel is open.
     */
    public boolean onKey(int key, int action) {
        Emotions module = Emotions.getInstance();
        if (module == null || !module.isEnabled() || key != module.wheelKey()) {
            return false;
        }
        if (action == GLFW.GLFW_PRESS && mc.field_1724 != null && mc.field_1687 != null && mc.field_1755 == null) {
            open();
            return true;
        }
        if (action == GLFW.GLFW_RELEASE && open) {
            updateHovered();
            EmotionType selected = hovered;
            close(false);
            if (mc.field_1755 instanceof EmotionWheelScreen) {
                mc.method_1507(null);
            }
            if (selected != null) {
                play(selected);
            }
            return true;
        }
        return open;
    }

    /**
     * Stores the pointer relative to the centre of a width by height screen, so (0, 0) is the
     * wheel centre.
     */
    public void updatePointer(double mouseX, double mouseY, int width, int height) {
        if (!open) return;
        cursorX = mouseX - width * 0.5;
        cursorY = mouseY - height * 0.5;
        updateHovered();
    }

    /**
     * Positive amounts go to the previous page, and floorMod wraps around. With two pages, page 0
     * minus 1 gives page 1. The hover is cleared before being recomputed so it never points at the
     * old page.
     */
    public boolean scrollPage(double amount) {
        if (!open || amount == 0.0 || pageCount() <= 1) return false;
        int direction = amount > 0.0 ? -1 : 1;
        page = Math.floorMod(page + direction, pageCount());
        stickySlot = -1;
        hovered = null;
        updateHovered();
        return true;
    }

    /**
     * Per-tick housekeeping. It drops everything when field_1724 or field_1687 is missing and
     * closes the wheel if another screen replaced it. It then stops the local emotion and removes
     * expired remote ones.
     */
    public void tick() {
        if (mc.field_1724 == null || mc.field_1687 == null) {
            stopAll();
            return;
        }

        if (mc.field_1755 != null && !(mc.field_1755 instanceof EmotionWheelScreen) && open) {
            close(true);
        }

        long now = System.currentTimeMillis();
        UUID localId = mc.field_1724.method_5667();
        ActiveEmotion local = active.get(localId);
        if (local != null && local.local) {
            boolean finished = local.expired(now);
            boolean invalidState = mc.field_1724.method_7325()
                    || !mc.field_1724.method_5805()
                    || mc.field_1724.method_6113()
                    || mc.field_1724.method_5765()
                    || mc.field_1724.method_6128();
            // Movement is checked only after 300 ms, comparing method_1025 of the current position
            // against startedAt with 0.0016.
            boolean moved = now - local.started > 300L
                    && mc.field_1724.method_19538().method_1025(local.startedAt) > 0.0016;
            if (finished || moved || invalidState) {
                stopLocal(localId, local);
            }
        }

        // Remote entries expire by time alone; looping ones stay until applySync stops listing
        // them.
        active.entrySet().removeIf(entry -> !entry.getValue().local && entry.getValue().expired(now));
    }

    /**
     * Unlike stopLocalOnly, this also discards remote entries and sends no sync request.
     */
    public void stopAll() {
        close(true);
        if (mc.field_1755 instanceof EmotionWheelScreen) {
            mc.method_1507(null);
        }
        restorePerspective();
        active.clear();
    }

    /**
     * Keeps remote entries. Without field_1724 the local entry cannot be found, so only the
     * perspective is restored.
     */
    public void stopLocalOnly() {
        close(true);
        if (mc.field_1755 instanceof EmotionWheelScreen) {
            mc.method_1507(null);
        }
        if (mc.field_1724 != null) {
            UUID uuid = mc.field_1724.method_5667();
            ActiveEmotion emotion = active.get(uuid);
            if (emotion != null && emotion.local) {
                stopLocal(uuid, emotion);
            }
        } else {
            restorePerspective();
        }
    }

    /**
     * Both caches are cleared, so types that failed before are retried on the next model() call.
     */
    public void reloadResources() {
        synchronized (models) {
            models.clear();
            failedModels.clear();
        }
        PulseEmotionRenderer.clearCache();
    }

    /**
     * Resets the pointer to the centre and the page to 0, but not animation, so reopening during a
     * fade-out continues from the current value.
     */
    private void open() {
        open = true;
        cursorX = 0.0;
        cursorY = 0.0;
        page = 0;
        stickySlot = -1;
        hovered = null;
        lastFrame = System.currentTimeMillis();
        mc.method_1507(new EmotionWheelScreen());
    }

    /**
     * A forced close also clears stickySlot and hovered; a normal close keeps them, though render
     * recomputes them while fading out.
     */
    private void close(boolean force) {
        open = false;
        if (force) {
            stickySlot = -1;
            hovered = null;
        }
    }

    /**
     * Clears the hover state but leaves any wheel screen in place.
     */
    public void cancelWheel() {
        close(true);
    }

    /**
     * Does nothing when the model cannot be loaded. Choosing the emotion that is already playing
     * locally stops it instead. The perspective is saved only once per playback chain: when a
     * local emotion is replaced, its stored previous value is kept, not the already switched
     * option. Each play gets a fresh random playback id and records the start time and position
     * for tick.
     */
    private void play(EmotionType type) {
        if (mc.field_1724 == null || mc.field_1724.method_7325() || model(type) == null) return;
        UUID uuid = mc.field_1724.method_5667();
        ActiveEmotion previous = active.get(uuid);
        if (previous != null && previous.local && previous.type == type) {
            stopLocal(uuid, previous);
            return;
        }

        if (savedPerspective == null) {
            savedPerspective = previous != null && previous.local
                    ? previous.previous
                    : mc.field_1690.method_31044();
        }
        mc.field_1690.method_31043(class_5498.field_26666);
        active.put(uuid, new ActiveEmotion(
                type,
                UUID.randomUUID().toString(),
                System.currentTimeMillis(),
                savedPerspective,
                true,
                mc.field_1724.method_19538()));
        RemoteConfig.getInstance().requestImmediateRealtimeSync();
    }

    /**
     * remove(uuid, emotion) succeeds only if that exact instance is still stored, so a stale
     * reference cannot cancel a newer emotion; restore and sync happen only on success.
     */
    private void stopLocal(UUID uuid, ActiveEmotion emotion) {
        if (active.remove(uuid, emotion)) {
            restorePerspective();
            RemoteConfig.getInstance().requestImmediateRealtimeSync();
        }
    }

    private void restorePerspective() {
        if (savedPerspective != null) {
            mc.field_1690.method_31043(savedPerspective);
            savedPerspective = null;
        }
    }

    /**
     * Adds the game_server value from method_1558().field_3761. The emotion object is added only
     * while the local entry has not expired, so a finished one-shot emotion is no longer announced
     * even before tick removes it.
     */
    public void appendSync(JsonObject request) {
        if (mc.method_1558() == null || mc.field_1724 == null) return;
        request.addProperty("game_server", mc.method_1558().field_3761);
        ActiveEmotion current = active.get(mc.field_1724.method_5667());
        if (current != null && !current.expired(System.currentTimeMillis())) {
            JsonObject emotion = new JsonObject();
            emotion.addProperty("type", current.type.wireName());
            emotion.addProperty("playback_id", current.playbackId);
            request.add("emotion", emotion);
        }
    }

    /**
     * A missing or non-array active_emotions list is treated as empty, which removes every remote
     * entry. Items that are malformed, name an unknown type, refer to the local UUID or have no
     * loadable model are skipped. A missing playback_id becomes "".
     */
    public void applySync(JsonObject response) {
        if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1558() == null) return;
        long now = System.currentTimeMillis();
        JsonArray values = response.has("active_emotions") && response.get("active_emotions").isJsonArray()
                ? response.getAsJsonArray("active_emotions")
                : new JsonArray();
        Set<UUID> received = new HashSet<>();
        for (JsonElement element : values) {
            try {
                JsonObject item = element.getAsJsonObject();
                UUID uuid = UUID.fromString(item.get("uuid").getAsString());
                EmotionType type = EmotionType.fromWireName(item.get("type").getAsString());
                if (type == null || uuid.equals(mc.field_1724.method_5667()) || model(type) == null) continue;
                String playbackId = item.has("playback_id") && !item.get("playback_id").isJsonNull()
                        ? item.get("playback_id").getAsString()
                        : "";
                // Negative elapsed values become 0, and one-shot emotions are capped at their
                // duration. Such an entry is already expired and tick drops it.
                long elapsed = Math.max(0L, item.get("elapsed_ms").getAsLong());
                if (!type.looping()) {
                    elapsed = Math.min(elapsed, type.durationMs());
                }
                // Back-dating the start lets playback resume mid-animation: elapsed_ms 1500 gives
                // started = now - 1500. The perspective and position values are fixed ones,
                // because tick checks them only for local entries.
                active.put(uuid, new ActiveEmotion(
                        type,
                        playbackId,
                        now - elapsed,
                        class_5498.field_26664,
                        false,
                        class_243.field_1353));
                received.add(uuid);
            } catch (RuntimeException ignored) {
            }
        }
        // Remote entries absent from this response are dropped; the local entry survives.
        active.entrySet().removeIf(entry -> !entry.getValue().local && !received.contains(entry.getKey()));
    }

    /**
     * Draws the wheel each frame while it is open or still fading. The frame time is clamped to
     * 1–50 ms. approach with speed 12 at 16 ms moves about 17.5% of the way to the target.
     */
    public void render(class_332 context) {
        MenuScreen.syncTheme();
        long now = System.currentTimeMillis();
        float dt = lastFrame == 0 ? 0.016f : class_3532.method_15363((now - lastFrame) / 1000.0f, 0.001f, 0.05f);
        lastFrame = now;
        animation = approach(animation, open ? 1.0f : 0.0f, dt, 12.0f);
        if (animation <= 0.001f && !open) return;
        updateHovered();
        for (int i = 0; i < slotHover.length; i++) {
            slotHover[i] = approach(slotHover[i], stickySlot == i ? 1.0f : 0.0f, dt, 16.0f);
        }

        // Scale runs from 0.82 closed to 1.0 open, so at a = 0 the ring spans 39.36 to 88.56
        // pixels.
        float a = easeOutCubic(class_3532.method_15363(animation, 0.0f, 1.0f));
        float width = context.method_51421();
        float height = context.method_51443();
        float cx = width * 0.5f;
        float cy = height * 0.5f;
        float scale = 0.82f + 0.18f * a;
        float inner = INNER_RADIUS * scale;
        float outer = OUTER_RADIUS * scale;

        GlassUtil.BLUR_OFFSET = CustomTheme.clickGuiBlurLevel();
        if (CustomTheme.blurDisabled()) GlassUtil.skipFrame(); else GlassUtil.beginFrame();
        context.method_25294(0, 0, (int) width, (int) height, alpha(0xFF000000, WHEEL_SCRIM_ALPHA * a));
        context.method_51452();

        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            float hover = slotHover[slot];
            // Angles start at -90 so slot 0 sits at the top; with y pointing down, slots advance
            // clockwise. Slot 0 covers -88.4 to -46.6 degrees.
            float start = -90.0f + slot * (360.0f / PAGE_SIZE) + SECTOR_GAP_DEGREES * 0.5f;
            float end = -90.0f + (slot + 1) * (360.0f / PAGE_SIZE) - SECTOR_GAP_DEGREES * 0.5f;
            // A hovered sector grows outward by up to 3 pixels.
            float sectorOuter = outer + hover * 3.0f;
            float pieceAlpha = WHEEL_BASE_ALPHA + (WHEEL_HOVER_ALPHA - WHEEL_BASE_ALPHA) * hover;
            GlassUtil.drawGlassRingSector(context, cx, cy, inner, sectorOuter, start, end,
                    WHEEL_PIECE_COLOR, pieceAlpha * a, WHEEL_BLUR_ALPHA * a);
        }
        float centerRadius = Math.max(1.0f, inner - 3.0f);
        GlassUtil.drawGlassCircle(context, cx, cy, centerRadius, WHEEL_PIECE_COLOR, WHEEL_BASE_ALPHA * a,
                WHEEL_BLUR_ALPHA * a);

        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            int index = page * PAGE_SIZE + slot;
            float hover = slotHover[slot];
            float start = -90.0f + slot * (360.0f / PAGE_SIZE) + SECTOR_GAP_DEGREES * 0.5f;
            float end = -90.0f + (slot + 1) * (360.0f / PAGE_SIZE) - SECTOR_GAP_DEGREES * 0.5f;
            // Slots past the end of TYPES on the last page are drawn as empty pieces without a
            // label.
            if (index < TYPES.length) {
                EmotionType type = TYPES[index];
                double angle = Math.toRadians((start + end) * 0.5);
                // Labels sit at the mid angle and mid radius of their sector; for slot 0 the mid
                // angle is -67.5 degrees.
                float labelRadius = (inner + outer) * 0.5f + hover * 1.5f;
                float labelX = cx + (float) Math.cos(angle) * labelRadius;
                float labelY = cy + (float) Math.sin(angle) * labelRadius - 2.0f;
                int labelColor = alpha(hover > 0.1f ? 0xFFFFFFFF : 0xFFD7D7DA, a * (0.82f + hover * 0.18f));
                CustomFontRenderer.drawCenteredText(
                        context,
                        compactTitle(type.title()),
                        labelX,
                        labelY,
                        5.4f,
                        labelColor,
                        hover > 0.35f ? CustomFontRenderer.FontWeight.SEMIBOLD : CustomFontRenderer.FontWeight.REGULAR);
            }
        }

        // Titles longer than 13 characters get the smaller font size so they fit the centre
        // circle.
        String centerTitle = hovered == null ? "Эмоции" : hovered.title();
        CustomFontRenderer.drawCenteredText(context, centerTitle, cx, cy - 6.0f,
                centerTitle.length() > 13 ? 5.2f : 6.6f, alpha(0xFFFFFFFF, a), CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawCenteredText(context, (page + 1) + " / " + pageCount(), cx, cy + 7.0f, 4.8f,
                alpha(0xFF8D8D96, a), CustomFontRenderer.FontWeight.REGULAR);

        float dotsY = cy + outer + 15.0f;
        for (int i = 0; i < pageCount(); i++) {
            // Dots are 10 pixels apart and centred; with two pages they sit at cx - 5 and cx + 5.
            float x = cx + (i - (pageCount() - 1) * 0.5f) * 10.0f;
            RenderUtil.drawCrispCircle(context, x, dotsY, i == page ? 2.4f : 1.7f,
                    alpha(i == page ? MenuScreen.ACCENT_LIGHT : 0xFF74747B, a));
        }

        float pointerX = cx + (float) cursorX;
        float pointerY = cy + (float) cursorY;
        RenderUtil.drawCrispCircle(context, pointerX, pointerY, 3.1f, alpha(0xFFFFFFFF, a));
    }

    /**
     * Maps the pointer to a slot. The ring test uses unscaled radii plus a 7-pixel outer
     * allowance, so the accepted range is 48 to 115. atan2 is rotated by +90 and wrapped so 0 is
     * straight up. For example, (30, -60) gives -63.4 degrees, normalised to 26.6, which is slot 0
     * and clear of the gap. Straight up, (0, -60), normalises to 0 and falls inside the gap, so no
     * slot is chosen.
     */
    private void updateHovered() {
        double distance = Math.hypot(cursorX, cursorY);
        int slot = -1;
        if (distance >= INNER_RADIUS && distance <= OUTER_RADIUS + 7.0) {
            double degrees = Math.toDegrees(Math.atan2(cursorY, cursorX));
            double normalized = (degrees + 90.0 + 360.0) % 360.0;
            // Math.min guards against a normalised value rounding to exactly 360.
            int candidate = Math.min(PAGE_SIZE - 1, (int) (normalized / (360.0 / PAGE_SIZE)));
            double within = normalized - candidate * (360.0 / PAGE_SIZE);
            if (within >= SECTOR_GAP_DEGREES * 0.5f
                    && within <= (360.0 / PAGE_SIZE) - SECTOR_GAP_DEGREES * 0.5f) {
                int index = page * PAGE_SIZE + candidate;
                if (index < TYPES.length) {
                    slot = candidate;
                }
            }
        }
        stickySlot = slot;
        hovered = slot < 0 ? null : TYPES[page * PAGE_SIZE + slot];
    }

    /**
     * Ceiling division with a minimum of 1; for example, 13 types make 2 pages.
     */
    private int pageCount() {
        return Math.max(1, (TYPES.length + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /**
     * Returns null and leaves the parts untouched when no emotion applies. Otherwise it copies
     * skinning from the named bones onto the parts and makes hat copy head via method_17138.
     * Evaluation errors are logged and also return null.
     */
    public BobjRig.Pose apply(
            class_10055 state,
            class_630 head,
            class_630 hat,
            class_630 body,
            class_630 rightArm,
            class_630 leftArm,
            class_630 rightLeg,
            class_630 leftLeg
    ) {
        RenderEmotion render = getRenderEmotion(state);
        if (render == null) return null;

        try {
            BobjRig.Pose pose = PulseEmotionRenderer.pose(
                    state,
                    render.model,
                    render.elapsedSeconds,
                    render.blend);
            applyBone(pose, "head", head);
            applyBone(pose, "low_body", body);
            applyBone(pose, "right_arm", rightArm);
            applyBone(pose, "left_arm", leftArm);
            applyBone(pose, "right_leg", rightLeg);
            applyBone(pose, "left_leg", leftLeg);
            hat.method_17138(head);
            return pose;
        } catch (IOException exception) {
            LOGGER.error("Unable to evaluate Pulse attachment pose", exception);
            return null;
        }
    }

    /**
     * Gives nothing while any listed render-state flag is set, field_53449 is positive or
     * field_53463 is present. The entity is found by field_53528 and must be a class_1657. Blend
     * values at or below 0.001 also give null, which covers the first instant of playback.
     */
    public RenderEmotion getRenderEmotion(class_10055 state) {
        if (mc.field_1687 == null || state.field_53542 || state.field_53449 > 0.0f
                || state.field_53463 != null
                || state.field_53413 || state.field_53411 || state.field_53459) {
            return null;
        }
        class_1297 entity = mc.field_1687.method_8469(state.field_53528);
        if (!(entity instanceof class_1657 player)) return null;
        ActiveEmotion current = active.get(player.method_5667());
        if (current == null) return null;

        EmotionType type = current.type;
        long started = current.started;
        float blend = current.blend(System.currentTimeMillis());
        PulseEmotionModel model = model(type);
        if (model == null || blend <= 0.001f) return null;
        double elapsedSeconds = Math.max(0L, System.currentTimeMillis() - started) / 1000.0;
        return new RenderEmotion(type, model, elapsedSeconds, blend);
    }

    /**
     * A bone missing from the pose leaves its part as it was.
     */
    private static void applyBone(BobjRig.Pose pose, String name, class_630 part) {
        Matrix4f skinning = pose.skinningMatrix(name).orElse(null);
        if (skinning == null) return;
        BobjSpace.applySkinningToPart(skinning, part);
    }

    /**
     * Checks the caches without the lock first, then again inside it, so a type is loaded at most
     * once between reloads. A missing catalog entry is raised as an IOException so it goes through
     * the same failure path, and a recorded failure returns null without retrying.
     */
    private PulseEmotionModel model(EmotionType type) {
        PulseEmotionModel cached = models.get(type);
        if (cached != null) return cached;
        if (failedModels.contains(type)) return null;
        synchronized (models) {
            cached = models.get(type);
            if (cached != null) return cached;
            if (failedModels.contains(type)) return null;
            try {
                PulseEmotionCatalog.Entry entry = PulseEmotionCatalog.find(type.resourceId())
                        .orElseThrow(() -> new IOException("Missing catalog entry " + type.resourceId()));
                cached = PulseEmotionModel.load(entry);
                models.put(type, cached);
                return cached;
            } catch (IOException | RuntimeException exception) {
                failedModels.add(type);
                LOGGER.error("Unable to load Pulse emote {}", type.resourceId(), exception);
                return null;
            }
        }
    }

    public record RenderEmotion(EmotionType type, PulseEmotionModel model, double elapsedSeconds, float blend) {
    }

    /**
     * Shortens a few long titles for sector labels; the centre text still shows the full title.
     */
    private static String compactTitle(String title) {
        return switch (title) {
            case "Orange Justice" -> "Orange";
            case "Gangnam Style" -> "Gangnam";
            case "Победный танец" -> "Победный";
            default -> title;
        };
    }

    /**
     * Frame-rate independent exponential smoothing: the fraction covered is 1 - e^(-speed * dt)
     * whatever the frame time.
     */
    private static float approach(float current, float target, float dt, float speed) {
        return current + (target - current) * (1.0f - (float) Math.exp(-speed * dt));
    }

    /**
     * Fast start and slow finish: x = 0.5 gives 0.875.
     */
    private static float easeOutCubic(float x) {
        float inverse = 1.0f - x;
        return 1.0f - inverse * inverse * inverse;
    }

    /**
     * Scales the colour's existing alpha byte by a factor clamped to 0–1 and truncates: 0xFF at
     * 0.3 gives 76.
     */
    private static int alpha(int color, float alpha) {
        int sourceAlpha = color >>> 24;
        int applied = class_3532.method_15340((int) (sourceAlpha * class_3532.method_15363(alpha, 0.0f, 1.0f)), 0, 255);
        return (applied << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Immutable snapshot of one playback. previous holds the perspective from before a local
     * emotion started, and startedAt holds the start position for the movement check.
     */
    private static final class ActiveEmotion {
        private final EmotionType type;
        private final String playbackId;
        private final long started;
        private final class_5498 previous;
        private final boolean local;
        private final class_243 startedAt;

        private ActiveEmotion(EmotionType type, String playbackId, long started, class_5498 previous,
                              boolean local, class_243 startedAt) {
            this.type = type;
            this.playbackId = playbackId;
            this.started = started;
            this.previous = previous;
            this.local = local;
            this.startedAt = startedAt;
        }

        /**
         * Clamped so a start time in the future counts as 0.
         */
        private long elapsed(long now) {
            return Math.max(0L, now - started);
        }

        /**
         * Looping types never expire.
         */
        private boolean expired(long now) {
            return !type.looping() && elapsed(now) >= type.durationMs();
        }

        /**
         * Takes the lower of the fade-in and fade-out ramps and smooths it. For a 2000 ms emotion,
         * 90 ms in gives a ramp of 0.5 and a blend of 0.5. At 1900 ms, 100 ms remain, giving a
         * ramp of 0.417 and a blend of about 0.376.
         */
        private float blend(long now) {
            long elapsed = elapsed(now);
            float fadeIn = class_3532.method_15363(elapsed / FADE_IN_MS, 0.0f, 1.0f);
            if (type.looping()) return smoothStep(fadeIn);
            long left = Math.max(0L, type.durationMs() - elapsed);
            float fadeOut = class_3532.method_15363(left / FADE_OUT_MS, 0.0f, 1.0f);
            return smoothStep(Math.min(fadeIn, fadeOut));
        }

        /**
         * Standard smoothstep on an input already clamped to 0–1.
         */
        private static float smoothStep(float value) {
            return value * value * (3.0f - 2.0f * value);
        }
    }
}
