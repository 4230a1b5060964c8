/*
 * Keeps a map from decal spots to graffiti ids and owners. It is fed by local right-clicks while a
 * mode is armed, by full lists from the online service, and by its single events. beginPlacement
 * or beginRemoval arms the mode, the next matching block use by the local player acts and resets
 * it to NONE, and an Escape pressed in the world also resets it. Each world render draws the
 * decals whose context matches the current server key and dimension as textured quads just off the
 * block face.
 */
package dev.pulse.cosmetics;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1921;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2382;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3965;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_761;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.lwjgl.glfw.GLFW;

/**
 * Graffiti decals on block faces. A placement or removal is armed from the cosmetics screen and
 * done by the next right-click on a block face; decals are shared per server key and dimension
 * through PulseOnlineCosmetics. Everything here runs on the client thread.
 */
public final class GraffitiManager {
	/**
	 * NONE lets block use through untouched; PLACE and REMOVE each consume one use.
	 */
	private enum Mode { NONE, PLACE, REMOVE }

	/**
	 * context joins the server key and dimension with '|', so the same block in another dimension
	 * or server is a different spot; record equality makes the spot usable as a map key.
	 */
	private record Spot(String context, int x, int y, int z, class_2350 face) {
	}

	/**
	 * owner is the player's UUID string, or empty when the service sent none.
	 */
	private record Decal(int graffitiId, String owner) {
	}

	/**
	 * Decals lie a little off the face so they do not z-fight with the block.
	 */
	private static final float SURFACE_OFFSET = 0.005f;

	/**
	 * A plain HashMap with no locking, so every read and write must stay on the client thread.
	 */
	private static final Map<Spot, Decal> DECALS = new HashMap<>();
	private static Mode mode = Mode.NONE;
	/**
	 * The id a PLACE puts down; it is -1 until first armed and is left unchanged when the mode is
	 * disarmed.
	 */
	private static int armedId = -1;
	/**
	 * The previous tick's Escape and screen state, so only a new press is acted on.
	 */
	private static boolean escapeWasDown;
	private static boolean screenWasOpen;

	public static void register() {
		UseBlockCallback.EVENT.register(GraffitiManager::onUseBlock);
		WorldRenderEvents.AFTER_ENTITIES.register(GraffitiManager::render);
	}

	/**
	 * Called on every graffiti toggle: arms placement when the graffiti is now selected, and
	 * disarms when the toggle deselected it.
	 */
	public static void beginPlacement(int graffitiId) {
		// The comparison is against the selection after the toggle: selecting arms this id, and
		// deselecting disarms PLACE but leaves a pending REMOVE armed.
		if (CosmeticSelection.get(CosmeticCategory.GRAFFITI) == graffitiId) {
			mode = Mode.PLACE;
			armedId = graffitiId;
		} else if (mode == Mode.PLACE) {
			mode = Mode.NONE;
		}
	}

	public static void beginRemoval() {
		mode = Mode.REMOVE;
	}

	/**
	 * Runs every client tick. An Escape press made in the world (no screen open the tick before)
	 * disarms; the press that closes the cosmetics screen does not.
	 */
	public static void handleEscape(class_310 mc) {
		boolean down = GLFW.glfwGetKey(mc.method_22683().method_4490(), GLFW.GLFW_KEY_ESCAPE) == GLFW.GLFW_PRESS;
		// Example: the Escape that closes a screen is seen with screenWasOpen true, so the mode
		// survives; once the next tick records no screen, a fresh press disarms.
		if (down && !escapeWasDown && !screenWasOpen) mode = Mode.NONE;
		escapeWasDown = down;
		// Recorded after the check, so it describes this tick for the next one.
		screenWasOpen = mc.field_1755 != null;
	}

	/**
	 * Replaces every decal of this server key and dimension with the service's list (null: none).
	 */
	public static void replaceOnline(String serverKey, String dimension, JsonArray graffiti) {
		String context = serverKey + "|" + dimension;
		// Old decals are cleared first, so an empty or null list leaves this context with none.
		DECALS.keySet().removeIf(spot -> spot.context().equals(context));
		if (graffiti == null) return;
		for (JsonElement element : graffiti) {
			try {
				JsonObject item = element.getAsJsonObject();
				Spot spot = spot(context, item);
				// spot returns null for an unknown face name, and such items are dropped.
				if (spot != null) DECALS.put(spot, decal(item));
			} catch (RuntimeException ignored) {
				// One malformed item does not drop the others.
			}
		}
	}

	/**
	 * One change from the service: "upsert" sets the decal, any other action removes it.
	 */
	public static void acceptOnlineEvent(JsonObject event) {
		try {
			// The context is built the same way as in onUseBlock and render, so events land on the
			// same keys.
			Spot spot = spot(event.get("serverKey").getAsString() + "|" + event.get("dimension").getAsString(), event);
			if (spot == null) return;
			// Any action other than "upsert" removes the decal.
			if ("upsert".equals(event.get("action").getAsString())) DECALS.put(spot, decal(event));
			else DECALS.remove(spot);
		} catch (RuntimeException ignored) {
			// An event without the expected fields changes nothing.
		}
	}

	private static class_1269 onUseBlock(class_1657 player, class_1937 world, class_1268 hand, class_3965 hit) {
		class_310 mc = class_310.method_1551();
		// When nothing is armed, the user is not the local player, or the hand is not field_5808,
		// this returns field_5811 and leaves the mode as it is.
		if (mode == Mode.NONE || player != mc.field_1724 || hand != class_1268.field_5808) return class_1269.field_5811;
		String serverKey = SharedWorldKey.get(mc);
		String dimension = SharedWorldKey.dimension(mc);
		class_2338 pos = hit.method_17777();
		class_2350 face = hit.method_17780();
		// The spot's context is built as render builds it, so a placed decal is drawn in the same
		// world and dimension.
		Spot spot = new Spot(serverKey + "|" + dimension, pos.method_10263(), pos.method_10264(), pos.method_10260(), face);
		// publishGraffiti skips a world without a server key (singleplayer), so the decal stays local.
		if (mode == Mode.PLACE) {
			// The local decal is stored at once; a later upsert event for the same spot only
			// overwrites it.
			DECALS.put(spot, new Decal(armedId, mc.field_1724.method_5667().toString()));
			PulseOnlineCosmetics.getInstance().publishGraffiti("upsert", serverKey, dimension, pos, face, armedId);
		} else {
			DECALS.remove(spot);
			PulseOnlineCosmetics.getInstance().publishGraffiti("delete", serverKey, dimension, pos, face, -1);
		}
		// Each arming covers a single use; later right-clicks are not intercepted until the mode
		// is armed again.
		mode = Mode.NONE;
		// FAIL ends the interaction without sending it to the server.
		return class_1269.field_5814;
	}

	private static void render(WorldRenderContext ctx) {
		class_310 mc = class_310.method_1551();
		// Skips the work when there are no decals, or no player or world to place them in.
		if (DECALS.isEmpty() || mc.field_1724 == null || mc.field_1687 == null) return;
		String context = SharedWorldKey.get(mc) + "|" + SharedWorldKey.dimension(mc);
		String self = mc.field_1724.method_5667().toString();
		boolean showOther = CosmeticDisplaySettings.showOther(CosmeticCategory.GRAFFITI);
		class_243 cam = mc.field_1773.method_19418().method_19326();
		Matrix4f m = ctx.matrixStack().method_23760().method_23761();
		for (Map.Entry<Spot, Decal> e : DECALS.entrySet()) {
			Spot spot = e.getKey();
			// Decals from other contexts are kept but not drawn; other players' decals are hidden
			// while showOther is off.
			if (!spot.context().equals(context) || (!showOther && !self.equals(e.getValue().owner()))) continue;
			CosmeticEntry entry = CosmeticCatalog.byId(e.getValue().graffitiId());
			// An unknown id or an entry without a usable texture is skipped.
			if (entry == null || entry.textureId() == null) continue;
			class_2382 n = spot.face().method_62675();
			Vector3f normal = new Vector3f(n.method_10263(), n.method_10264(), n.method_10260());
			// Side faces keep world up; floor and ceiling decals have north as up. Right = up x normal.
			Vector3f up = n.method_10264() == 0 ? new Vector3f(0, 1, 0) : new Vector3f(0, 0, -1);
			// For a face vector of (0,0,-1): up (0,1,0) crossed with it gives (-1,0,0), halved to
			// (-0.5,0,0); the two half vectors span a 1x1 quad.
			Vector3f right = new Vector3f(up).cross(normal).mul(0.5f);
			up.mul(0.5f);
			// The block centre relative to the camera, pushed half a block along the normal onto
			// the face plus SURFACE_OFFSET.
			Vector3f c = new Vector3f((float) (spot.x() + 0.5 - cam.field_1352), (float) (spot.y() + 0.5 - cam.field_1351),
					(float) (spot.z() + 0.5 - cam.field_1350)).add(new Vector3f(normal).mul(0.5f + SURFACE_OFFSET));
			// Light is sampled at the neighbouring position the face points into, not at the
			// decorated block.
			int light = class_761.method_23794(mc.field_1687,
					new class_2338(spot.x() + n.method_10263(), spot.y() + n.method_10264(), spot.z() + n.method_10260()));
			class_4588 vc = ctx.consumers().getBuffer(class_1921.method_23578(entry.textureId()));
			// Corners run top-left, bottom-left, bottom-right, top-right, with UV from (0,0) to
			// (1,1), so the texture's top edge follows up.
			vert(vc, m, new Vector3f(c).sub(right).add(up), 0, 0, normal, light);
			vert(vc, m, new Vector3f(c).sub(right).sub(up), 0, 1, normal, light);
			vert(vc, m, new Vector3f(c).add(right).sub(up), 1, 1, normal, light);
			vert(vc, m, new Vector3f(c).add(right).add(up), 1, 0, normal, light);
		}
	}

	private static void vert(class_4588 vc, Matrix4f m, Vector3f p, float u, float v, Vector3f n, int light) {
		// Full white at alpha 255 leaves the texture's colours unchanged.
		vc.method_22918(m, p.x, p.y, p.z).method_1336(255, 255, 255, 255).method_22913(u, v)
				.method_22922(class_4608.field_21444).method_60803(light).method_22914(n.x, n.y, n.z);
	}

	/**
	 * Fields as PulseOnlineCosmetics publishes them: x, y, z and face (a direction name).
	 */
	private static Spot spot(String context, JsonObject json) {
		// Each direction's method_10151 name is compared with the face string; with no match the
		// result is null and the caller drops the item.
		String faceName = json.get("face").getAsString();
		for (class_2350 face : class_2350.values()) {
			if (face.method_10151().equals(faceName)) {
				// A missing x, y or z throws here, and each caller catches that.
				return new Spot(context, json.get("x").getAsInt(), json.get("y").getAsInt(), json.get("z").getAsInt(), face);
			}
		}
		return null;
	}

	private static Decal decal(JsonObject json) {
		JsonElement owner = json.get("playerUuid");
		// A missing or JSON-null playerUuid becomes an empty owner, which never equals the local
		// UUID, so such decals only show while other players' graffiti is shown.
		return new Decal(json.get("graffitiId").getAsInt(), owner == null || owner.isJsonNull() ? "" : owner.getAsString());
	}

	private GraffitiManager() {
	}
}
