/*
 * Manages short-lived graffiti decals that the local player puts on block faces and that are
 * shared through a remote sync. Holding the wheel key opens a radial screen that shows the catalog
 * one page at a time, and releasing the key places the hovered asset; a separate quick key repeats
 * the last asset. Each place or delete changes the local placements map at once and queues a
 * pending action. appendSync sends only the head of that queue, and applySync drops it once
 * acknowledged, then rebuilds the map from the server list plus unacknowledged actions. tick
 * prunes expired entries, and renderWorld draws visible decals batched by texture.
 */
package fun.quasaza.systems.graffiti;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.modules.client.Graffiti;
import fun.quasaza.systems.network.RemoteConfig;
import fun.quasaza.ui.clickgui.MenuScreen;
import fun.quasaza.ui.screen.GraffitiWheelScreen;
import fun.quasaza.utils.font.CustomFontRenderer;
import fun.quasaza.utils.render.RenderUtil;
import fun.quasaza.utils.render.blur.GlassUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10142;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_286;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_3965;

import org.joml.Matrix4f;
import org.lwjgl.opengl.GL11;

public final class GraffitiManager {
    private static final GraffitiManager INSTANCE = new GraffitiManager();
    /**
     * Eight slots of 45 degrees each fill the whole ring, since 8 * 45 = 360.
     */
    private static final int PAGE_SIZE = 8;
    /**
     * Per-owner cap applied by enforceLocalLimit, so a 26th placement by the same owner evicts
     * that owner's oldest.
     */
    private static final int LOCAL_LIMIT = 25;
    /**
     * 30 * 60 * 1000 = 1,800,000 ms of lifetime for local placements; tick and renderWorld both
     * compare it against the current time.
     */
    private static final long TTL_MS = 30L * 60L * 1000L;
    private static final long PLACE_COOLDOWN_MS = 5_000L;
    private static final double MAX_PLACE_DISTANCE = 6.0;
    /**
     * Compared with squared distances so no square root is needed; the value is 9216, which is 96
     * blocks.
     */
    private static final double MAX_RENDER_DISTANCE_SQ = 96.0 * 96.0;
    /**
     * Both radii are GUI pixels before the opening scale; updateHovered uses them unscaled, so its
     * hit test matches the drawn ring once the animation reaches 1.
     */
    private static final float INNER_RADIUS = 48f;
    private static final float OUTER_RADIUS = 108f;
    /**
     * Split half on each side of a slot; a cursor inside this gap selects nothing.
     */
    private static final float GAP_DEGREES = 3.2f;
    private static final float DECAL_HALF_SIZE = 0.5f;
    /**
     * Lifts the quad off the block face along its normal so it is not drawn in the same plane as
     * the face; deleteLookedAtOwn uses the same offset, so its ray test hits the plane that is
     * drawn.
     */
    private static final float SURFACE_OFFSET = 0.0035f;

    private final class_310 mc = class_310.method_1551();
    private final List<GraffitiCatalog.Entry> catalog = GraffitiCatalog.entries();
    /**
     * Keyed by placement id; applySync replaces the whole content on every response.
     */
    private final Map<String, Placement> placements = new ConcurrentHashMap<>();
    /**
     * Local changes in order, awaiting server acknowledgement; only the first is ever sent.
     */
    private final ConcurrentLinkedDeque<PendingAction> pendingActions = new ConcurrentLinkedDeque<>();
    /**
     * Hover animation per slot of the current page, from 0 to 1, indexed by slot and not by
     * catalog index.
     */
    private final float[] slotHover = new float[PAGE_SIZE];

    private boolean open;
    private float animation;
    /**
     * Wall-clock time of the previous wheel frame, used to derive the animation step.
     */
    private long lastFrame;
    /**
     * Cursor offset from the screen centre, in GUI pixels.
     */
    private double cursorX;
    private double cursorY;
    private int page;
    private int hoveredSlot = -1;
    /**
     * No new placement is accepted before this time.
     */
    private long nextPlacementAtMs;

    private GraffitiManager() {
    }

    public static GraffitiManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns whether the key event was consumed. The quick key acts only on press, with a world
     * and a player present and no screen open, and only when it differs from the wheel key;
     * otherwise the same key would both open the wheel and place.
     */
    public boolean onKey(int key, int action) {
        Graffiti module = Graffiti.getInstance();
        if (module == null || !module.isEnabled()) return false;
        // action: 1 = press, 0 = release
        if (key == module.quickKey() && action == 1 && key != module.wheelKey()
                && mc.field_1724 != null && mc.field_1687 != null && mc.field_1755 == null) {
            GraffitiCatalog.Entry last = GraffitiCatalog.find(module.lastAsset());
            // With no remembered asset, or an id no longer in the catalog, the event passes
            // through.
            if (last == null) return false;
            place(last);
            return true;
        }
        if (key != module.wheelKey()) return false;
        if (action == 1 && mc.field_1724 != null && mc.field_1687 != null && mc.field_1755 == null) {
            // Each open starts on the first page with the cursor at the centre; lastFrame is reset
            // so the first animation step is not inflated by the time since the last close.
            open = true;
            page = 0;
            hoveredSlot = -1;
            cursorX = 0.0;
            cursorY = 0.0;
            lastFrame = System.currentTimeMillis();
            mc.method_1507(new GraffitiWheelScreen());
            return true;
        }
        if (action == 0 && open) {
            // Hover is recomputed from the last cursor position before closing, so the selection
            // matches what the pointer was on at release.
            updateHovered();
            GraffitiCatalog.Entry selected = selectedEntry();
            open = false;
            hoveredSlot = -1;
            // The screen is cleared only if it is still the wheel, so a screen that replaced it is
            // left alone.
            if (mc.field_1755 instanceof GraffitiWheelScreen) mc.method_1507(null);
            if (selected != null) place(selected);
            return true;
        }
        // Any other action value, such as a key repeat, is swallowed while the wheel is open.
        return open;
    }

    public void cancelWheel() {
        open = false;
        hoveredSlot = -1;
        if (mc.field_1755 instanceof GraffitiWheelScreen) mc.method_1507(null);
    }

    public void tick() {
        // Without a world or a player, all decals and queued actions are dropped so they are not
        // carried into the next world.
        if (mc.field_1687 == null || mc.field_1724 == null) {
            cancelWheel();
            placements.clear();
            pendingActions.clear();
            return;
        }
        // Another screen taking over closes the wheel without placing anything.
        if (open && mc.field_1755 != null && !(mc.field_1755 instanceof GraffitiWheelScreen)) cancelWheel();
        long now = System.currentTimeMillis();
        placements.entrySet().removeIf(entry -> entry.getValue().expiresAt <= now);
    }

    public void clearWorld() {
        cancelWheel();
        placements.clear();
        pendingActions.clear();
    }

    public void updatePointer(double mouseX, double mouseY, int width, int height) {
        if (!open) return;
        // Converts screen mouse coordinates into an offset from the centre; width and height are
        // the screen size.
        cursorX = mouseX - width * 0.5;
        cursorY = mouseY - height * 0.5;
        updateHovered();
    }

    public boolean scrollPage(double amount) {
        if (!open || amount == 0.0 || pageCount() <= 1) return false;
        // Positive amounts step back a page and negative ones forward, wrapping: with 3 pages,
        // page 0 and amount 1 gives floorMod(-1, 3) = 2.
        page = Math.floorMod(page + (amount > 0.0 ? -1 : 1), pageCount());
        hoveredSlot = -1;
        updateHovered();
        return true;
    }

    private void place(GraffitiCatalog.Entry entry) {
        if (mc.field_1724 == null || mc.field_1687 == null) return;
        // Traces up to 6 blocks from the player; anything other than a block hit ends the attempt.
        class_239 hit = mc.field_1724.method_5745(MAX_PLACE_DISTANCE, 1.0f, false);
        if (!(hit instanceof class_3965 blockHit) || blockHit.method_17783() != class_239.class_240.field_1332) return;
        long now = System.currentTimeMillis();
        // The cooldown is checked only after a valid hit, and it is set only after the overlap
        // check passes, so missed or rejected attempts start no new cooldown.
        if (now < nextPlacementAtMs) return;

        class_2350 side = blockHit.method_17780();
        class_2338 blockPos = blockHit.method_17777();
        // Centre of the hit face is the block centre plus half the face normal, e.g. block (10,
        // 64, 3) hit on its top gives (10.5, 65.0, 3.5).
        class_243 center = class_243.method_24953(blockPos).method_1019(class_243.method_24954(side.method_62675()).method_1021(0.5));
        // Floor and ceiling decals follow the player's yaw snapped to 90 degrees: yaw 130 gives
        // 130 / 90 = 1.44, which rounds to 1, so 90; wall decals use 0.
        float rotation = side.method_10166() == class_2350.class_2351.field_11052
                ? Math.round(class_3532.method_15393(mc.field_1724.method_36454()) / 90.0f) * 90.0f
                : 0.0f;
        if (overlapsExisting(center, side, rotation)) return;

        nextPlacementAtMs = now + PLACE_COOLDOWN_MS;
        String id = UUID.randomUUID().toString();
        Placement placement = new Placement(id, mc.field_1724.method_5667().toString(), entry.id(), dimensionId(),
                center, side, rotation, now, now + TTL_MS);
        placements.put(id, placement);
        // The owner is the player's UUID string, the same key enforceLocalLimit and
        // deleteLookedAtOwn match against.
        enforceLocalLimit(mc.field_1724.method_5667().toString());
        pendingActions.addLast(PendingAction.place(placement));
        // The new action is queued first, so the requested sync can carry it.
        RemoteConfig.getInstance().requestImmediateRealtimeSync();
        Graffiti module = Graffiti.getInstance();
        if (module != null) module.rememberAsset(entry.id());
    }

    private void enforceLocalLimit(String owner) {
        // Own placements are sorted oldest first, and the loop removes the first size - 25 of
        // them: 27 owned removes the two oldest, 25 or fewer removes none. Removal is local only
        // and queues nothing.
        List<Placement> owned = placements.values().stream()
                .filter(value -> value.owner.equalsIgnoreCase(owner))
                .sorted(Comparator.comparingLong(value -> value.createdAt))
                .toList();
        for (int i = 0; i < owned.size() - LOCAL_LIMIT; i++) placements.remove(owned.get(i).id);
    }

    /**
     * Finds the nearest of the player's own decals in this dimension that the view ray crosses,
     * within reach and not behind the block the player is looking at, and deletes it. Returns
     * false if the module is off, a screen is open or nothing is hit.
     */
    public boolean deleteLookedAtOwn() {
        Graffiti module = Graffiti.getInstance();
        if (module == null || !module.isEnabled() || mc.field_1724 == null || mc.field_1687 == null || mc.field_1755 != null) return false;
        String owner = mc.field_1724.method_5667().toString();
        class_243 origin = mc.field_1724.method_33571();
        class_243 direction = mc.field_1724.method_5828(1.0f).method_1029();
        class_239 block = mc.field_1724.method_5745(MAX_PLACE_DISTANCE, 1.0f, false);
        // On a miss, 7.0 stands in as the block distance, just beyond the 6-block reach, so only
        // the reach limit applies.
        double blockDistance = block.method_17783() == class_239.class_240.field_1333 ? 7.0 : block.method_17784().method_1022(origin);
        Placement best = null;
        double bestDistance = Double.POSITIVE_INFINITY;
        for (Placement placement : placements.values()) {
            if (!placement.owner.equalsIgnoreCase(owner) || !placement.dimension.equals(dimensionId())) continue;
            Basis basis = basis(placement.side, placement.rotation);
            class_243 center = placement.position.method_1019(basis.normal.method_1021(SURFACE_OFFSET));
            double denominator = direction.method_1026(basis.normal);
            // A ray almost parallel to the decal plane is skipped rather than divided by a
            // near-zero value.
            if (Math.abs(denominator) < 1.0e-6) continue;
            // Ray-plane distance t = ((center - origin) . n) / (d . n); e.g. origin (0,0,0), d
            // (0,0,1), n (0,0,-1), center (0,0,3) gives -3 / -1 = 3.
            double distance = center.method_1020(origin).method_1026(basis.normal) / denominator;
            // The 0.08 margin keeps decals lying on the hit face itself from being rejected by
            // rounding.
            if (distance < 0.0 || distance > MAX_PLACE_DISTANCE || distance > blockDistance + 0.08 || distance >= bestDistance) continue;
            // The hit point relative to the centre is projected onto the decal's right and up
            // axes; each must stay within the half size plus 0.02, and the negated form also
            // rejects NaN.
            class_243 picked = origin.method_1019(direction.method_1021(distance)).method_1020(center);
            if (!(Math.abs(picked.method_1026(basis.right)) <= DECAL_HALF_SIZE + 0.02)
                    || !(Math.abs(picked.method_1026(basis.up)) <= DECAL_HALF_SIZE + 0.02)) continue;
            best = placement;
            bestDistance = distance;
        }
        if (best == null) return false;
        // Removed locally at once; the queued delete also keeps applySync from restoring it while
        // the server still lists it.
        placements.remove(best.id);
        pendingActions.addLast(PendingAction.delete(best.id));
        RemoteConfig.getInstance().requestImmediateRealtimeSync();
        return true;
    }

    private boolean overlapsExisting(class_243 position, class_2350 side, float rotation) {
        String dimension = dimensionId();
        for (Placement placement : placements.values()) {
            // Decals in other dimensions never block a placement.
            if (!placement.dimension.equals(dimension)) continue;
            if (overlaps(position, side, rotation, placement.position, placement.side, placement.rotation)) return true;
        }
        return false;
    }

    /**
     * Two decals overlap only on the same face direction with centres closer than 0.5 blocks
     * (squared 0.25); rotation is ignored, so the same face of neighbouring blocks, 1.0 apart, is
     * allowed.
     */
    static boolean overlaps(class_243 firstPosition, class_2350 firstSide, float firstRotation, class_243 secondPosition, class_2350 secondSide, float secondRotation) {
        if (firstSide != secondSide) return false;
        return firstPosition.method_1025(secondPosition) < 0.5 * 0.5;
    }

    /**
     * Adds the server address whenever a player and a server entry exist, then at most one action:
     * the oldest pending one. The queue drains one action per acknowledged round trip.
     */
    public void appendSync(JsonObject request) {
        if (mc.field_1724 == null || mc.method_1558() == null) return;
        request.addProperty("game_server", mc.method_1558().field_3761);
        // Peeked, not removed: the action is resent on each sync until applySync sees its id
        // acknowledged.
        PendingAction pending = pendingActions.peekFirst();
        if (pending == null) return;
        JsonObject action = new JsonObject();
        action.addProperty("op", pending.type == ActionType.DELETE ? "delete" : "place");
        action.addProperty("id", pending.id);
        if (pending.placement != null) {
            Placement placement = pending.placement;
            action.addProperty("asset", placement.asset);
            action.addProperty("dimension", placement.dimension);
            action.addProperty("x", placement.position.field_1352);
            action.addProperty("y", placement.position.field_1351);
            action.addProperty("z", placement.position.field_1350);
            // The side goes out as the direction's numeric id, the same form applySync reads back.
            action.addProperty("side", placement.side.method_10146());
            action.addProperty("rotation", placement.rotation);
        }
        request.add("graffiti_action", action);
    }

    /**
     * Does nothing without a player, world and server entry, so neither the queue nor the map
     * changes in that case.
     */
    public void applySync(JsonObject response) {
        if (mc.field_1724 == null || mc.field_1687 == null || mc.method_1558() == null) {
            return;
        }
        String ack = string(response, "graffiti_ack");
        PendingAction currentPending = pendingActions.peekFirst();
        // Only the head of the queue can be acknowledged, in step with appendSync sending only the
        // head.
        if (currentPending != null && currentPending.id.equals(ack)) pendingActions.pollFirst();
        // A missing or non-array list counts as empty, which leaves only the pending placements
        // after the rebuild.
        JsonArray array = response.has("active_graffiti") && response.get("active_graffiti").isJsonArray()
                ? response.getAsJsonArray("active_graffiti") : new JsonArray();
        // Insertion order follows the server list.
        Map<String, Placement> received = new LinkedHashMap<>();
        for (JsonElement element : array) {
            try {
                JsonObject item = element.getAsJsonObject();
                String asset = item.get("asset").getAsString();
                // Assets unknown to this catalog are dropped, since they could not be drawn.
                if (GraffitiCatalog.find(asset) == null) continue;
                class_2350 side = class_2350.method_10143(item.get("side").getAsInt());
                Placement placement = new Placement(item.get("id").getAsString(), item.get("uuid").getAsString(),
                        asset, item.get("dimension").getAsString(), new class_243(item.get("x").getAsDouble(),
                        item.get("y").getAsDouble(), item.get("z").getAsDouble()), side,
                        item.get("rotation").getAsFloat(), item.get("created_at_ms").getAsLong(),
                        item.get("expires_at_ms").getAsLong());
                received.put(placement.id, placement);
            } catch (RuntimeException ignored) {
            }
        }
        // Keep local actions that the server has not acknowledged yet
        for (PendingAction action : pendingActions) {
            // Pending places absent from the server list are kept, and pending deletes hide
            // entries the server still returns, so local changes don't flicker back while
            // unacknowledged.
            if (action.type == ActionType.PLACE && action.placement != null) received.putIfAbsent(action.id, action.placement);
            else if (action.type == ActionType.DELETE) received.remove(action.id);
        }
        placements.clear();
        placements.putAll(received);
    }

    public void renderWheel(class_332 context) {
        long now = System.currentTimeMillis();
        // The step is clamped to 1 to 50 ms so a stall doesn't jump the animation; 1/60 s is used
        // when no previous frame is known.
        float dt = lastFrame == 0L ? 1.0f / 60.0f : class_3532.method_15363((now - lastFrame) / 1000.0f, 0.001f, 0.05f);
        lastFrame = now;
        // At speed 12 and dt 1/60, each frame covers 1 - e^-0.2, about 18%, of the gap to the
        // target.
        animation = approach(animation, open ? 1.0f : 0.0f, dt, 12.0f);
        // Drawing continues after close until the fade-out reaches almost zero.
        if (animation <= 0.001f && !open) return;
        updateHovered();
        for (int i = 0; i < PAGE_SIZE; i++) slotHover[i] = approach(slotHover[i], hoveredSlot == i ? 1.0f : 0.0f, dt, 16.0f);
        float alpha = easeOutCubic(class_3532.method_15363(animation, 0.0f, 1.0f));
        float cx = context.method_51421() * 0.5f;
        float cy = context.method_51443() * 0.5f;
        // The ring grows from 0.82 to full size as the eased alpha goes from 0 to 1.
        float scale = 0.82f + 0.18f * alpha;
        float inner = INNER_RADIUS * scale;
        float outer = OUTER_RADIUS * scale;

        GlassUtil.BLUR_OFFSET = CustomTheme.clickGuiBlurLevel();
        if (!CustomTheme.blurDisabled()) GlassUtil.beginFrame();
        else GlassUtil.skipFrame();
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), withAlpha(0xFF000000, 0.30f * alpha));
        context.method_51452();

        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            float hover = slotHover[slot];
            // Angles are in screen space with y down, so -90 is straight up and slots run
            // clockwise: slot 0 spans -88.4 to -46.6 degrees.
            float start = -90f + slot * 45f + GAP_DEGREES * 0.5f;
            float end = -90f + (slot + 1) * 45f - GAP_DEGREES * 0.5f;
            // A hovered piece fades from 0.90 to 0.80 opacity.
            float pieceAlpha = 0.90f + (0.80f - 0.90f) * hover;
            GlassUtil.drawGlassRingSector(context, cx, cy, inner, outer + hover * 3.0f, start, end,
                    0xFF121214, pieceAlpha * alpha, 0.65f * alpha);
        }
        GlassUtil.drawGlassCircle(context, cx, cy, Math.max(1.0f, inner - 3.0f), 0xFF121214, 0.90f * alpha, 0.65f * alpha);

        for (int slot = 0; slot < PAGE_SIZE; slot++) {
            int index = page * PAGE_SIZE + slot;
            // Slots past the end of the catalog on the last page stay empty.
            if (index >= catalog.size()) continue;
            GraffitiCatalog.Entry entry = catalog.get(index);
            // Each thumbnail sits at its slot's mid-angle, 22.5 degrees in.
            float angle = (float) Math.toRadians(-90f + slot * 45f + 22.5f);
            float radius = (inner + outer) * 0.5f + slotHover[slot] * 1.5f;
            float x = cx + (float) Math.cos(angle) * radius;
            float y = cy + (float) Math.sin(angle) * radius;
            drawThumbnail(context, entry, x - 16f, y - 20f, 32f, alpha);
            CustomFontRenderer.drawCenteredText(context, compact(entry.title()), x, y + 16f, 4.5f,
                    withAlpha(0xFFE1E1E5, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);
        }

        GraffitiCatalog.Entry selected = selectedEntry();
        // Titles longer than 14 characters use a smaller font so they fit inside the inner circle.
        CustomFontRenderer.drawCenteredText(context, selected == null ? "Граффити" : selected.title(), cx, cy - 6f,
                selected != null && selected.title().length() > 14 ? 4.9f : 6.4f, withAlpha(0xFFFFFFFF, alpha),
                CustomFontRenderer.FontWeight.SEMIBOLD);
        CustomFontRenderer.drawCenteredText(context, (page + 1) + " / " + pageCount(), cx, cy + 7f, 4.8f,
                withAlpha(0xFF8D8D96, alpha), CustomFontRenderer.FontWeight.SEMIBOLD);

        float dotsY = cy + outer + 15f;
        for (int i = 0; i < pageCount(); i++) {
            // Dots are spaced 8 px apart and centred: with 3 pages the offsets are -8, 0 and 8.
            float x = cx + (i - (pageCount() - 1) * 0.5f) * 8f;
            RenderUtil.drawCrispCircle(context, x, dotsY, i == page ? 2.2f : 1.5f, withAlpha(i == page ? MenuScreen.ACCENT_LIGHT : 0xFF74747B, alpha));
        }

        RenderUtil.drawCrispCircle(context, cx + (float) cursorX, cy + (float) cursorY, 3.1f, withAlpha(0xFFFFFFFF, alpha));
    }

    private static void drawThumbnail(class_332 context, GraffitiCatalog.Entry entry, float x, float y, float size, float alpha) {
        // Atlas cells are 128 px for animated entries and 256 px otherwise; frame 6 with 4 columns
        // comes from column 2, row 1.
        int cell = entry.animated() ? 128 : 256;
        int atlasWidth = entry.columns() * cell;
        int atlasHeight = entry.rows() * cell;
        // Thumbnails are timed by the wall clock, while world decals are timed from their own
        // creation.
        int frame = entry.frame(System.currentTimeMillis());
        int sourceX = (frame % entry.columns()) * cell;
        int sourceY = (frame / entry.columns()) * cell;
        RenderUtil.drawTextureUV(context, entry.texture(), x, y, size, size, sourceX, sourceY, cell, cell, atlasWidth, atlasHeight, alpha);
    }

    public void renderWorld(WorldRenderContext context) {
        Graffiti module = Graffiti.getInstance();
        if (mc.field_1687 == null || context.camera() == null || context.matrixStack() == null || placements.isEmpty()) return;
        boolean localEnabled = module != null && module.isEnabled();
        String localUuid = mc.field_1724 == null ? "" : mc.field_1724.method_5845();
        String dimension = dimensionId();
        class_243 camera = context.camera().method_19326();
        long now = System.currentTimeMillis();
        Map<class_2960, RenderBatch> batches = new HashMap<>();
        for (Placement placement : placements.values()) {
            // With the module off, only the local player's own decals are hidden; others are still
            // shown.
            if ((!localEnabled && placement.owner.equalsIgnoreCase(localUuid))
                    || !placement.dimension.equals(dimension)
                    || placement.expiresAt <= now
                    || placement.position.method_1025(camera) > MAX_RENDER_DISTANCE_SQ) continue;
            GraffitiCatalog.Entry entry = GraffitiCatalog.find(placement.asset);
            if (entry == null) continue;
            // Placements are grouped by texture so each texture is bound and drawn once.
            batches.computeIfAbsent(entry.texture(), ignored -> new RenderBatch(entry)).placements.add(placement);
        }
        if (batches.isEmpty()) return;

        // The previous depth function and mask are read back so the finally block can restore
        // them.
        int oldDepthFunc = GL11.glGetInteger(GL11.GL_DEPTH_FUNC);
        boolean oldDepthMask = GL11.glGetBoolean(GL11.GL_DEPTH_WRITEMASK);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.enableDepthTest();
        // Depth testing with LEQUAL and no depth writes lets terrain hide decals while blended
        // decals don't hide each other; culling is off so the quad shows whatever its winding.
        RenderSystem.depthFunc(GL11.GL_LEQUAL);
        RenderSystem.depthMask(false);
        RenderSystem.setShader(class_10142.field_53880);
        Matrix4f matrix = context.matrixStack().method_23760().method_23761();
        try {
            for (RenderBatch batch : batches.values()) {
                RenderSystem.setShaderTexture(0, batch.entry.texture());
                // One quad buffer per batch; vertex() writes position, UV and a white colour for
                // each corner.
                class_287 buffer = class_289.method_1348().method_60827(class_293.class_5596.field_27382, class_290.field_1575);
                for (Placement placement : batch.placements) appendQuad(buffer, matrix, camera, placement, batch.entry, now);
                class_286.method_43433(buffer.method_60800());
            }
        } finally {
            // Runs even if drawing throws, so later rendering doesn't inherit this state.
            RenderSystem.depthMask(oldDepthMask);
            RenderSystem.depthFunc(oldDepthFunc);
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Builds the four corners around the lifted centre, made relative to the camera because the
     * matrix is camera-relative.
     */
    private static void appendQuad(class_287 buffer, Matrix4f matrix, class_243 camera, Placement placement, GraffitiCatalog.Entry entry, long now) {
        Basis basis = basis(placement.side, placement.rotation);
        class_243 center = placement.position.method_1019(basis.normal.method_1021(SURFACE_OFFSET)).method_1020(camera);
        class_243 right = basis.right.method_1021(DECAL_HALF_SIZE);
        class_243 up = basis.up.method_1021(DECAL_HALF_SIZE);
        class_243 topLeft = center.method_1020(right).method_1019(up);
        class_243 bottomLeft = center.method_1020(right).method_1020(up);
        class_243 bottomRight = center.method_1019(right).method_1020(up);
        class_243 topRight = center.method_1019(right).method_1019(up);
        // The frame is timed from the decal's own creation, clamped at 0 when createdAt is ahead
        // of the local clock.
        int frame = entry.frame(Math.max(0L, now - placement.createdAt));
        float u0 = entry.u(frame);
        float v0 = entry.v(frame);
        float u1 = u0 + entry.uSize();
        float v1 = v0 + entry.vSize();
        // Corners go top-left, bottom-left, bottom-right, top-right, with v0 at the top edge.
        vertex(buffer, matrix, topLeft, u0, v0);
        vertex(buffer, matrix, bottomLeft, u0, v1);
        vertex(buffer, matrix, bottomRight, u1, v1);
        vertex(buffer, matrix, topRight, u1, v0);
    }

    private static void vertex(class_287 buffer, Matrix4f matrix, class_243 value, float u, float v) {
        buffer.method_22918(matrix, (float) value.field_1352, (float) value.field_1351, (float) value.field_1350).method_22913(u, v).method_22915(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Gives a frame of unit right, up and normal vectors for a face. On floors and ceilings, up
     * follows the rotation: 0 gives (0, 0, 1) and 90 gives (-1, 0, 0). On walls, up is world up.
     */
    static Basis basis(class_2350 side, float rotation) {
        class_2382 vector = side.method_62675();
        class_243 normal = new class_243(vector.method_10263(), vector.method_10264(), vector.method_10260());
        class_243 up;
        if (side.method_10166() == class_2350.class_2351.field_11052) {
            double radians = Math.toRadians(rotation);
            up = new class_243(-Math.sin(radians), 0.0, Math.cos(radians)).method_1029();
        } else {
            up = new class_243(0.0, 1.0, 0.0);
        }
        // right = up x normal; e.g. for normal (0, 0, 1) and up (0, 1, 0) that is (1, 0, 0).
        class_243 right = up.method_1036(normal).method_1029();
        return new Basis(right, up, normal);
    }

    private void updateHovered() {
        int slot = -1;
        double distance = Math.hypot(cursorX, cursorY);
        // The hit band runs from 48 to 115 px (outer radius plus 7) from the centre, unscaled.
        if (distance >= INNER_RADIUS && distance <= OUTER_RADIUS + 7.0) {
            double degrees = Math.toDegrees(Math.atan2(cursorY, cursorX));
            // Shifts the angle so 0 is straight up and it grows clockwise: cursor (20, -60) gives
            // -71.57 + 90 = 18.43, which lands in slot 0.
            double normalized = (degrees + 90.0 + 360.0) % 360.0;
            int candidate = Math.min(PAGE_SIZE - 1, (int) (normalized / 45.0));
            double within = normalized - candidate * 45.0;
            // Points inside a gap, or on empty slots past the catalog end, leave nothing hovered.
            if (within >= GAP_DEGREES * 0.5 && within <= 45.0 - GAP_DEGREES * 0.5 && page * PAGE_SIZE + candidate < catalog.size()) slot = candidate;
        }
        hoveredSlot = slot;
    }

    private GraffitiCatalog.Entry selectedEntry() {
        int index = hoveredSlot < 0 ? -1 : page * PAGE_SIZE + hoveredSlot;
        return index >= 0 && index < catalog.size() ? catalog.get(index) : null;
    }

    private int pageCount() {
        // Ceiling division that returns at least 1, so an empty catalog still shows page 1 of 1:
        // 17 entries give 3 pages.
        return Math.max(1, (catalog.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private String dimensionId() {
        return mc.field_1687 == null ? "" : mc.field_1687.method_27983().method_29177().toString();
    }

    private static String string(JsonObject object, String key) {
        try {
            // Missing, null or non-text values give "", which matches no pending id.
            return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
        } catch (RuntimeException ignored) {
            return "";
        }
    }

    private static String compact(String value) {
        // Titles over 15 characters are cut to 13 plus an ellipsis.
        return value.length() <= 15 ? value : value.substring(0, 13) + "…";
    }

    private static float approach(float current, float target, float dt, float speed) {
        // Exponential smoothing that covers the same share of the gap per second at any frame
        // rate.
        return current + (target - current) * (1.0f - (float) Math.exp(-speed * dt));
    }

    private static float easeOutCubic(float value) {
        float inverse = 1.0f - value;
        return 1.0f - inverse * inverse * inverse;
    }

    private static int withAlpha(int color, float alpha) {
        // Scales only the alpha byte and clamps it to 0..255: 0xFF000000 at 0.30 gives 76, so
        // 0x4C000000.
        return (class_3532.method_15340((int) ((color >>> 24) * alpha), 0, 255) << 24) | (color & 0x00FFFFFF);
    }

    private enum ActionType { PLACE, DELETE }

    /**
     * The placement is null for deletes, and appendSync sends only op and id in that case.
     */
    private record PendingAction(ActionType type, String id, Placement placement) {
        private static PendingAction place(Placement placement) { return new PendingAction(ActionType.PLACE, placement.id, placement); }
        private static PendingAction delete(String id) { return new PendingAction(ActionType.DELETE, id, null); }
    }

    /**
     * Times are epoch milliseconds, and the owner is a UUID string compared without regard to
     * case.
     */
    private record Placement(String id, String owner, String asset, String dimension, class_243 position,
                             class_2350 side, float rotation, long createdAt, long expiresAt) {}

    record Basis(class_243 right, class_243 up, class_243 normal) {}

    /**
     * Holds all placements sharing one texture for a single draw.
     */
    private static final class RenderBatch {
        final GraffitiCatalog.Entry entry;
        final List<Placement> placements = new ArrayList<>();
        private RenderBatch(GraffitiCatalog.Entry entry) { this.entry = entry; }
    }
}
