/*
 * Snapshots other players shortly before they die and, when a kill is reported, plays one of two
 * effects at the snapshot's position: a spinning, rising copy of the player that burns away, or a
 * growing column of light with rings. rememberCandidate stores a snapshot keyed by entity id, and
 * onTick drops it after CANDIDATE_TTL_MS. onKill passes a snapshot to spawn, which queues an
 * ActiveEffect or a KillBeam. renderInWorld runs every frame: it ages each queued effect by
 * wall-clock time, draws it and removes it once finished. Burn copies are drawn through
 * AlphaTintProvider, which buffers each quad, subdivides it and recolours every vertex with a
 * seeded burn mask; beams build their own geometry in BEAM_LAYER.
 */
package fun.quasaza.systems.modules.modules.visual;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;

import fun.quasaza.systems.modules.api.Category;
import fun.quasaza.systems.modules.api.Register;
import fun.quasaza.systems.modules.modules.client.CustomTheme;
import fun.quasaza.systems.modules.settings.ColorSetting;
import fun.quasaza.systems.modules.settings.ModeSetting;
import fun.quasaza.systems.modules.settings.SliderSetting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_10017;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4668;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_742;
import net.minecraft.class_745;
import net.minecraft.class_761;
import net.minecraft.class_7833;
import net.minecraft.class_8685;
import net.minecraft.class_897;
import net.minecraft.class_9799;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Register(name = "Kill Effect", id = "kill_effect", description = "Animated burn copy on player kill", category = Category.VISUAL)
public class KillEffect extends fun.quasaza.systems.modules.Module {
	/**
	 * How long a snapshot from rememberCandidate stays usable before onTick discards it; snapshots
	 * built inside onKill get the same expiry but are spawned at once.
	 */
	private static final long CANDIDATE_TTL_MS = 2600L;
	/**
	 * Set by the constructor so the static hooks reach the module; active() treats null as
	 * disabled.
	 */
	private static KillEffect INSTANCE;

	/**
	 * render reads mode on every frame and spawn reads it on every kill, so each entry point
	 * follows whatever is selected at that moment.
	 */
	public final ModeSetting mode = add(new ModeSetting("Режим", "mode", "Вид эффекта при убийстве", "Beam", "Beam", "Burn"));
	public final ModeSetting colorSource = add(new ModeSetting("Источник цвета", "color_source", "Тема или свой цвет", "Тема", "Тема", "Свой"));
	/**
	 * Read only when colorSource is "Свой"; each reader keeps just the low three colour bytes, so
	 * the alpha byte has no effect.
	 */
	public final ColorSetting accent = add(new ColorSetting("Цвет", "color", "Собственный цвет эффекта", -1549057));
	/**
	 * lifetime and lift are read once in spawn and copied into the ActiveEffect, so changing them
	 * affects only later kills.
	 */
	public final SliderSetting lifetime = add(new SliderSetting("Время горения", "lifetime", "Сколько длится прогорание копии", 4.2, 2.0, 8.0, 0.05, "s"));
	public final SliderSetting lift = add(new SliderSetting("Подлет", "lift", "Насколько высоко подлетает копия", 0.85, 0.0, 2.0, 0.05, "m"));
	/**
	 * The beam sliders are read every frame in renderBeams and drawBeam, so changes also reshape
	 * beams that are already running.
	 */
	public final SliderSetting beamHeight = add(new SliderSetting("Высота луча", "beam_height", "Высота светового столба", 5.2, 1.5, 12.0, 0.5));
	public final SliderSetting beamWidth = add(new SliderSetting("Ширина луча", "beam_width", "Ширина светового столба", 0.42, 0.08, 1.2, 0.02));
	public final SliderSetting beamDuration = add(new SliderSetting("Длительность луча", "beam_duration", "Длительность светового луча", 2.2, 1.0, 5.0, 0.1, "s"));

	/**
	 * Keyed by entity id; a second rememberCandidate for the same id replaces the snapshot and
	 * renews its expiry.
	 */
	private final Map<Integer, StoredPlayer> candidates = new HashMap<>();
	/**
	 * Burn copies in spawn order; render removes each one once its progress reaches 1.
	 */
	private final List<ActiveEffect> effects = new ArrayList<>();
	/**
	 * Beam effects; renderBeams removes each one once its progress reaches 1.
	 */
	private final List<KillBeam> beams = new ArrayList<>();
	/**
	 * Backing memory for the immediate consumer that renderBeams creates each frame; the same
	 * buffer is reused every frame.
	 */
	private final class_9799 allocator = new class_9799(32768);

	/**
	 * Hides the settings that the current mode or colour source never reads.
	 */
	public KillEffect() {
		INSTANCE = this;
		accent.visibleWhen(() -> colorSource.is("Свой"));
		lifetime.visibleWhen(() -> mode.is("Burn"));
		lift.visibleWhen(() -> mode.is("Burn"));
		beamHeight.visibleWhen(() -> mode.is("Beam"));
		beamWidth.visibleWhen(() -> mode.is("Beam"));
		beamDuration.visibleWhen(() -> mode.is("Beam"));
	}

	/**
	 * Returns the full ARGB int from the theme when colorSource is "Тема", otherwise from the
	 * custom colour setting.
	 */
	public int getEffectiveColor() {
		if (colorSource.is("Тема"))
			return CustomTheme.hudAccent();
		return accent.get().intValue();
	}

	public static boolean active() {
		return INSTANCE != null && INSTANCE.isEnabled();
	}

	/**
	 * Skips snapshots while inactive, for targets that are not class_1657, and for mc.field_1724
	 * itself. Pose, position and held stacks are captured at call time, not at death.
	 */
	public static void rememberCandidate(class_1297 target) {
		if (!active() || !(target instanceof class_1657 player) || player == mc.field_1724)
			return;
		INSTANCE.candidates.put(player.method_5628(), new StoredPlayer(player, System.currentTimeMillis() + CANDIDATE_TTL_MS));
	}

	/**
	 * Prefers a fresh snapshot of target when it is still a class_1657 other than mc.field_1724.
	 * Otherwise, including a null target, it falls back to the candidate stored under entityId.
	 * For example, a null target with id 42 remembered one second earlier spawns from that
	 * snapshot. The lookup does not check expiry itself; only onTick's pruning enforces it. With
	 * no snapshot, nothing spawns.
	 */
	public static void onKill(class_1297 target, int entityId) {
		if (!active())
			return;

		StoredPlayer stored;
		if (target instanceof class_1657 player && player != mc.field_1724)
			stored = new StoredPlayer(player, System.currentTimeMillis() + CANDIDATE_TTL_MS);
		else
			stored = INSTANCE.candidates.get(entityId);

		if (stored != null) {
			INSTANCE.spawn(stored);
			// Removes the candidate even when a fresh snapshot was used, so an older entry for the
			// same id cannot spawn a second effect.
			INSTANCE.candidates.remove(entityId);
		}
	}

	/**
	 * Per-frame entry point; requires the module to be active and both mc.field_1724 and
	 * mc.field_1687 to be present.
	 */
	public static void renderInWorld(WorldRenderContext context) {
		if (!active() || mc.field_1724 == null || mc.field_1687 == null)
			return;
		INSTANCE.render(context);
	}

	/**
	 * Clears every list so that re-enabling starts with no pending snapshots or running effects.
	 */
	@Override
	protected void onDisable() {
		candidates.clear();
		effects.clear();
		beams.clear();
	}

	@Override
	public void onTick() {
		// Leaving the game drops everything, because the queued copies and positions belong to
		// that world.
		if (!isInGame()) {
			candidates.clear();
			effects.clear();
			beams.clear();
			return;
		}

		long now = System.currentTimeMillis();
		// Only candidates expire here; effects and beams are retired by their render paths.
		candidates.entrySet().removeIf(entry -> now > entry.getValue().expiresAtMs);
	}

	/**
	 * Without mc.field_1687 nothing is queued, because the burn copy is constructed with that
	 * world. The 0.65 given to KillBeam later scales beamWidth in drawBeam.
	 */
	private void spawn(StoredPlayer stored) {
		if (mc.field_1687 == null) return;
		if (mode.is("Beam")) {
			beams.add(new KillBeam(stored.pos, 0.65F));
		} else {
			class_745 copy = stored.createCopy();
			effects.add(new ActiveEffect(copy, stored.pos, stored.bodyYaw, stored.seed, lifetime.get().floatValue(), lift.get().floatValue()));
		}
	}

	/**
	 * Beam mode delegates and returns. In burn mode, a frame with no matrices, camera or consumers
	 * draws nothing, but effects still age by wall clock and are retired on the next drawable
	 * frame.
	 */
	private void render(WorldRenderContext context) {
		if (mode.is("Beam")) {
			renderBeams(context);
			return;
		}
		class_4587 matrices = context.matrixStack();
		class_4184 camera = context.camera();
		class_4597 consumers = context.consumers();
		if (matrices == null || camera == null || consumers == null)
			return;
		// Falls back to a tick delta of 1 when the context has no tick counter.
		float tickDelta = context.tickCounter() != null ? context.tickCounter().method_60637(true) : 1f;
		// Uses System.nanoTime because ActiveEffect.startedNs comes from the same clock.
		long now = System.nanoTime();
		class_243 cam = camera.method_19326();
		int accentColor = getEffectiveColor() & 0x00FFFFFF;

		Iterator<ActiveEffect> iterator = effects.iterator();
		while (iterator.hasNext()) {
			ActiveEffect effect = iterator.next();
			// Age in seconds. For example, lifeSeconds 4.2 and age 2.1 give progress 0.5; at 4.2
			// or more the effect is removed before it is drawn.
			float age = (now - effect.startedNs) / 1e9f;
			float progress = class_3532.method_15363(age / effect.lifeSeconds, 0f, 1f);
			if (progress >= 1f) {
				iterator.remove();
				continue;
			}

			// With the default lift of 0.85 at progress 0.5, liftCurve gives 0.5 + 0.09 + 0.009 =
			// 0.599, so the copy sits about 0.51 m above its start.
			float liftProgress = liftCurve(progress);
			double yOffset = effect.lift * liftProgress;
			// Spinning waits for the first 16% of the lifetime, then eases out to 455 degrees. A
			// ±6 degree wobble is added on top and shrinks to zero at the end. With 4.2 s the spin
			// starts after 0.672 s.
			float spinDelaySeconds = effect.lifeSeconds * 0.16f;
			float spinProgress = class_3532.method_15363((age - spinDelaySeconds) / (effect.lifeSeconds - spinDelaySeconds), 0f, 1f);
			float spin = 455f * easeOutSine(spinProgress)
					+ class_3532.method_15374(spinProgress * (float) Math.PI * 2.4f) * 6f * (1f - spinProgress);
			// Small horizontal offsets that fade to zero as progress approaches 1; drift's phase
			// depends on the seed, so two copies do not move in step.
			float sway = class_3532.method_15374(progress * (float) Math.PI * 2f) * 0.035f * (1f - progress);
			float drift = class_3532.method_15374(progress * (float) Math.PI * 3.5f + effect.seed * 0.01f) * 0.018f * (1f - progress);
			// Advances the copy's field_6012 by 20 per elapsed second from the captured value. The
			// captured yaw, head yaw and body yaw are then rewritten at the origin, so the only
			// turning comes from the spin on the matrix.
			effect.copy.field_6012 = effect.baseAge + (int) (age * 20f);
			effect.copy.method_5641(0.0, 0.0, 0.0, effect.storedYaw, effect.copy.method_36455());
			effect.copy.method_5847(effect.storedHeadYaw);
			effect.copy.method_5636(effect.storedBodyYaw);

			matrices.method_22903();
			// The translation is relative to the camera. The exact same offset is handed to
			// AlphaTintProvider below so that its consumer can subtract it again.
			matrices.method_22904(
					effect.pos.field_1352 + sway - cam.field_1352,
					effect.pos.field_1351 + yOffset - cam.field_1351,
					effect.pos.field_1350 + drift - cam.field_1350
			);
			// Rotates by spin degrees. AlphaTintConsumer precomputes the inverse of this angle and
			// applies it to x and z only, to recover coordinates in the copy's own frame.
			matrices.method_22907(class_7833.field_40716.rotationDegrees(spin));
			RenderSystem.enableBlend();
			RenderSystem.defaultBlendFunc();
			RenderSystem.enableDepthTest();
			// Depth writes are turned off while the fading copy is drawn; the state is restored
			// after the flush below.
			RenderSystem.depthMask(false);

			// Light is sampled at the block containing the raised position, not the original one.
			int light = class_761.method_23794(mc.field_1687, class_2338.method_49638(effect.pos.method_1031(0.0, yOffset, 0.0)));
			// Scaling by 1.08 lets the burn mask reach its final state at progress of about 0.93,
			// a little before the effect is removed.
			float burnProgress = class_3532.method_15363(progress * 1.08f, 0f, 1f);
			class_4597 tinted = new AlphaTintProvider(consumers, burnProgress, effect.seed, accentColor, effect.spots,
					effect.pos.field_1352 + sway - cam.field_1352,
					effect.pos.field_1351 + yOffset - cam.field_1351,
					effect.pos.field_1350 + drift - cam.field_1350,
					spin);
			class_897 renderer = mc.method_1561().method_3953(effect.copy);
			class_10017 state = renderer.method_62425(effect.copy, tickDelta);
			renderer.method_3936(state, matrices, tinted, light);
			// Only a class_4597.class_4598 is flushed here, so that its vertices are sent while
			// the blend and depth state above is still set.
			if (consumers instanceof class_4597.class_4598 immediate)
				immediate.method_22993();

			matrices.method_22909();
			RenderSystem.depthMask(true);
			RenderSystem.disableBlend();
			// Resets the shader colour so later rendering starts from white.
			RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
		}
	}

	/**
	 * Progress plus a bump that peaks at 0.09 mid-way and a small fading ripple, clamped to [0,1].
	 * The ends stay fixed: 0 maps to 0 and 1 maps to 1.
	 */
	private float liftCurve(float progress) {
		float floaty = class_3532.method_15374(progress * (float) Math.PI) * 0.09f;
		float micro = class_3532.method_15374(progress * (float) Math.PI * 5f) * 0.018f * (1f - progress);
		return class_3532.method_15363(progress + floaty + micro, 0f, 1f);
	}

	/**
	 * sin(v·π/2) on the clamped value: 0 gives 0, 0.5 gives about 0.707, 1 gives 1.
	 */
	private static float easeOutSine(float value) {
		return class_3532.method_15374(class_3532.method_15363(value, 0f, 1f) * (float) Math.PI * 0.5f);
	}

	/**
	 * Everything needed to rebuild a player-shaped copy after the original entity is gone, plus
	 * the expiry used by onTick.
	 */
	private static final class StoredPlayer {
		final GameProfile profile;
		final class_243 pos;
		final float yaw;
		final float pitch;
		final float headYaw;
		final float bodyYaw;
		final int age;
		final int seed;
		final class_8685 skinTextures;
		final class_1799 mainHand;
		final class_1799 offHand;
		final long expiresAtMs;

		StoredPlayer(class_1657 player, long expiresAtMs) {
			this.profile = player.method_7334();
			this.pos = player.method_19538();
			this.yaw = player.method_36454();
			this.pitch = player.method_36455();
			this.headYaw = player.field_6241;
			this.bodyYaw = player.field_6283;
			this.age = player.field_6012;
			// Integer arithmetic may wrap, which is harmless for a seed. For example, id 100 and
			// age 200 give 997300 + 7400 = 1004700. The seed drives the spot layout, the noise and
			// the drift phase.
			this.seed = player.method_5628() * 9973 + player.field_6012 * 37;
			this.skinTextures = resolveSkinTextures(player);
			// Held stacks go through method_7972 at capture and again in createCopy, so each copy
			// gets its own result.
			this.mainHand = player.method_5998(class_1268.field_5808).method_7972();
			this.offHand = player.method_5998(class_1268.field_5810).method_7972();
			this.expiresAtMs = expiresAtMs;
		}

		/**
		 * Builds a profile with the same id, or a random UUID when the id is null, plus the same
		 * name and properties. It then writes yaw, pitch, head yaw and body yaw each into two of
		 * the copy's fields with equal values.
		 */
		class_745 createCopy() {
			GameProfile profileCopy = new GameProfile(profile.getId() == null ? UUID.randomUUID() : profile.getId(), profile.getName());
			profileCopy.getProperties().putAll(profile.getProperties());
			class_745 copy = new BurnCopyPlayerEntity(mc.field_1687, profileCopy, skinTextures);
			copy.method_5641(0.0, 0.0, 0.0, yaw, pitch);
			copy.field_5982 = yaw;
			copy.field_6004 = pitch;
			copy.field_6241 = headYaw;
			copy.field_6259 = headYaw;
			copy.field_6283 = bodyYaw;
			copy.field_6220 = bodyYaw;
			copy.field_6012 = age;
			copy.method_6122(class_1268.field_5808, mainHand.method_7972());
			copy.method_6122(class_1268.field_5810, offHand.method_7972());
			return copy;
		}

		/**
		 * Prefers the entry found through mc.method_1562() for the player's method_5667, then the
		 * class_742's own method_52814. A null result makes BurnCopyPlayerEntity fall back to its
		 * superclass.
		 */
		private static class_8685 resolveSkinTextures(class_1657 player) {
			if (mc.method_1562() != null) {
				class_640 entry = mc.method_1562().method_2871(player.method_5667());
				if (entry != null)
					return entry.method_52810();
			}
			if (player instanceof class_742 clientPlayer)
				return clientPlayer.method_52814();
			return null;
		}
	}

	/**
	 * Returns the captured textures, so the copy does not depend on the original player still
	 * being listed.
	 */
	private static final class BurnCopyPlayerEntity extends class_745 {
		private final class_8685 skinTextures;

		private BurnCopyPlayerEntity(class_638 world, GameProfile profile, class_8685 skinTextures) {
			super(world, profile);
			this.skinTextures = skinTextures;
		}

		@Override
		public class_8685 method_52814() {
			return skinTextures != null ? skinTextures : super.method_52814();
		}
	}

	/**
	 * One running burn copy. Yaw and head yaw are read back from the copy, while body yaw comes
	 * from the snapshot. baseAge anchors the tick counter that render advances, and spots stay
	 * fixed for the whole effect.
	 */
	private static final class ActiveEffect {
		final class_745 copy;
		final class_243 pos;
		final float storedYaw;
		final float storedHeadYaw;
		final float storedBodyYaw;
		final int baseAge;
		final int seed;
		final BurnSpot[] spots;
		final long startedNs;
		final float lifeSeconds;
		final float lift;

		ActiveEffect(class_745 copy, class_243 pos, float bodyYaw, int seed, float lifeSeconds, float lift) {
			this.copy = copy;
			this.pos = pos;
			this.storedYaw = copy.method_36454();
			this.storedHeadYaw = copy.field_6241;
			this.storedBodyYaw = bodyYaw;
			this.baseAge = copy.field_6012;
			this.seed = seed;
			this.spots = BurnSpot.create(seed);
			this.startedNs = System.nanoTime();
			this.lifeSeconds = lifeSeconds;
			this.lift = lift;
		}
	}

	/**
	 * Nine spots per seed, placed in the copy's local frame: x is ±0.08 to 0.78, y is 0.04 to 1.92
	 * and z is -0.36 to 0.36. Radii run 1.45 to 3.40, power 1.42 to 2.00 and vertical scale 0.58
	 * to 1.50. The same seed always gives the same layout.
	 */
	private record BurnSpot(float x, float y, float z, float maxRadius, float power, float yScale) {
		static BurnSpot[] create(int seed) {
			BurnSpot[] spots = new BurnSpot[9];
			for (int i = 0; i < spots.length; i++) {
				// A different salt for each field makes every field a separate draw for the same
				// seed and index.
				float side = hash(seed, i, 3) < 0.5f ? -1f : 1f;
				float x = side * (0.08f + hash(seed, i, 5) * 0.70f);
				float y = 0.04f + hash(seed, i, 7) * 1.88f;
				float z = (hash(seed, i, 11) - 0.5f) * 0.72f;
				float maxRadius = 1.45f + hash(seed, i, 17) * 1.95f;
				float power = 1.42f + hash(seed, i, 19) * 0.58f;
				float yScale = 0.58f + hash(seed, i, 23) * 0.92f;
				spots[i] = new BurnSpot(x, y, z, maxRadius, power, yScale);
			}
			return spots;
		}

		/**
		 * Mixes seed, index and salt, applies a 13/17/5 xorshift and keeps the low 31 bits.
		 * Dividing by 2^31-1 maps the result into [0,1].
		 */
		private static float hash(int seed, int index, int salt) {
			int x = seed + index * 73428767 + salt * 912931;
			x ^= x << 13;
			x ^= x >>> 17;
			x ^= x << 5;
			return (x & 0x7FFFFFFF) / 2_147_483_647f;
		}
	}

	/**
	 * Wraps the frame's consumers; every getBuffer call returns a new AlphaTintConsumer around
	 * that layer's buffer, carrying this frame's burn state.
	 */
	private static final class AlphaTintProvider implements class_4597 {
		private final class_4597 delegate;
		private final float progress;
		private final int seed;
		private final int accent;
		private final BurnSpot[] spots;
		private final double originX;
		private final double originY;
		private final double originZ;
		private final float spin;

		private AlphaTintProvider(class_4597 delegate, float progress, int seed, int accent, BurnSpot[] spots, double originX, double originY, double originZ, float spin) {
			this.delegate = delegate;
			this.progress = progress;
			this.seed = seed;
			this.accent = accent;
			this.spots = spots;
			this.originX = originX;
			this.originY = originY;
			this.originZ = originZ;
			this.spin = spin;
		}

		@Override
		public class_4588 getBuffer(class_1921 layer) {
			return new AlphaTintConsumer(delegate.getBuffer(layer), progress, seed, accent, spots, originX, originY, originZ, spin);
		}
	}

	/**
	 * Collects each vertex's attributes into a VertexData, and the normal call closes the vertex.
	 * Every four closed vertices form a quad, taken in the order 0,1,2,3 around the face, which is
	 * subdivided and recoloured before reaching the delegate. Attribute calls that arrive with no
	 * open vertex are dropped.
	 */
	private static final class AlphaTintConsumer implements class_4588 {
		private final class_4588 delegate;
		private final float progress;
		private final int seed;
		private final int accent;
		private final BurnSpot[] spots;
		private final double originX;
		private final double originY;
		private final double originZ;
		private final float inverseSpinCos;
		private final float inverseSpinSin;
		/**
		 * Scratch vector reused by method_22918 so no vector is allocated per vertex.
		 */
		private final Vector3f transformed = new Vector3f();
		private final VertexData[] quad = new VertexData[4];
		private float lastX;
		private float lastY;
		private float lastZ;
		private VertexData current;
		private int quadSize;

		private AlphaTintConsumer(class_4588 delegate, float progress, int seed, int accent, BurnSpot[] spots, double originX, double originY, double originZ, float spin) {
			this.delegate = delegate;
			this.progress = progress;
			this.seed = seed;
			this.accent = accent;
			this.spots = spots;
			this.originX = originX;
			this.originY = originY;
			this.originZ = originZ;
			// Sine and cosine of the negated spin are computed once per consumer, because the spin
			// is fixed for the whole frame.
			float inverseSpin = (float) Math.toRadians(-spin);
			this.inverseSpinCos = class_3532.method_15362(inverseSpin);
			this.inverseSpinSin = class_3532.method_15374(inverseSpin);
		}

		@Override
		public class_4588 method_22912(float x, float y, float z) {
			captureTransformed(x, y, z);
			current = new VertexData();
			current.x = x;
			current.y = y;
			current.z = z;
			current.localX = lastX;
			current.localY = lastY;
			current.localZ = lastZ;
			return this;
		}

		@Override
		public class_4588 method_22918(Matrix4f matrix, float x, float y, float z) {
			// Transforms by the matrix first, so the local recovery always starts from transformed
			// coordinates.
			matrix.transformPosition(x, y, z, transformed);
			return method_22912(transformed.x(), transformed.y(), transformed.z());
		}

		@Override
		public class_4588 method_56824(class_4587.class_4665 matrix, float x, float y, float z) {
			return method_22918(matrix.method_23761(), x, y, z);
		}

		@Override
		public class_4588 method_1336(int red, int green, int blue, int alpha) {
			if (current != null) {
				current.red = red;
				current.green = green;
				current.blue = blue;
				current.alpha = alpha;
			}
			return this;
		}

		// Moves the vertex back into the copy's own space by undoing the origin offset and the spin
		private void captureTransformed(float x, float y, float z) {
			// Subtracts the exact offset that render translated by.
			float px = (float) (x - originX);
			float py = (float) (y - originY);
			float pz = (float) (z - originZ);
			// Rotation by -spin in the x/z plane. At spin 90 the cosine is 0 and the sine is -1,
			// giving lastX = -pz and lastZ = px.
			lastX = px * inverseSpinCos + pz * inverseSpinSin;
			lastY = py;
			lastZ = -px * inverseSpinSin + pz * inverseSpinCos;
		}

		/**
		 * Positive results mean the point lies inside some burn spot. Each spot's radius grows
		 * with progress raised to 1.72. For example, at progress 0.5 that is about 0.303; a spot
		 * with power 2.0 scales it by 1.12 to 0.340, and with maxRadius 3.4 that gives radius
		 * 1.156 - 0.18 = 0.976. The value kept is the largest spot edge, plus three noise terms.
		 */
		private float dissolveEdge(float x, float y, float z) {
			float dirtyNoise = dirtyNoise(x, y, z) * 0.42f;
			float cellNoise = cellNoise(x, y, z) * 0.26f;
			float flameNoise = flameNoise(x, y, z) * 0.22f;
			// -10 is only a floor for the max; all nine spots always replace it.
			float edge = -10.0f;
			float globalProgress = (float) Math.pow(progress, 1.72f);
			for (BurnSpot spot : spots) {
				float spotProgress = class_3532.method_15363(globalProgress * (0.76f + spot.power() * 0.18f), 0f, 1f);
				float radius = spot.maxRadius() * spotProgress - 0.18f;
				float spotEdge = circularBurn(x, y, z, spot.x(), spot.y(), spot.z(), radius, spot.yScale());
				edge = Math.max(edge, spotEdge);
			}
			return edge + dirtyNoise + cellNoise + flameNoise;
		}

		/**
		 * Radius minus a distance whose vertical part is scaled, so a yScale above 1 makes the
		 * spot shorter vertically.
		 */
		private float circularBurn(float x, float y, float z, float cx, float cy, float cz, float radius, float yScale) {
			float dx = x - cx;
			float dy = (y - cy) * yScale;
			float dz = z - cz;
			return radius - class_3532.method_15355(dx * dx + dy * dy + dz * dz);
		}

		/**
		 * Fractional part of a sine of a seeded dot product, always in [0,1).
		 */
		private float vertexNoise(float x, float y, float z) {
			double value = Math.sin(x * 12.9898 + y * 78.233 + z * 37.719 + seed * 0.013);
			return (float) (value - Math.floor(value));
		}

		/**
		 * Three octaves weighted 0.50, 0.34 and 0.16 sum to 1, so subtracting 0.5 centres the
		 * result in [-0.5,0.5).
		 */
		private float dirtyNoise(float x, float y, float z) {
			float n1 = vertexNoise(x * 1.7f + 0.31f, y * 1.7f - 0.17f, z * 1.7f + 0.53f);
			float n2 = vertexNoise(x * 4.6f - 0.21f, y * 4.6f + 0.43f, z * 4.6f - 0.39f);
			float n3 = vertexNoise(x * 9.0f + 0.67f, y * 9.0f - 0.71f, z * 9.0f + 0.19f);
			return n1 * 0.50f + n2 * 0.34f + n3 * 0.16f - 0.5f;
		}

		/**
		 * Two sine waves whose combined amplitude grows from 0.35 at progress 0 to 1 at progress
		 * 1, so the flicker strengthens as the burn advances.
		 */
		private float flameNoise(float x, float y, float z) {
			float vertical = class_3532.method_15374(x * 3.2f + z * 4.1f + seed * 0.017f + progress * 2.0f);
			float lick = class_3532.method_15374(y * 11.5f + x * 5.4f + seed * 0.021f);
			return (vertical * 0.45f + lick * 0.55f) * (0.35f + progress * 0.65f);
		}

		/**
		 * Constant within cubes of side 1/5.5, about 0.18 m, giving blocky patches in [-0.5,0.5].
		 */
		private float cellNoise(float x, float y, float z) {
			int ix = class_3532.method_15375(x * 5.5f);
			int iy = class_3532.method_15375(y * 5.5f);
			int iz = class_3532.method_15375(z * 5.5f);
			int h = seed;
			h ^= ix * 73428767;
			h ^= iy * 912931;
			h ^= iz * 42343;
			h ^= h << 13;
			h ^= h >>> 17;
			h ^= h << 5;
			return (h & 0x7FFFFFFF) / 2_147_483_647f - 0.5f;
		}

		/**
		 * Hermite step from 0 to 1; every caller passes edge0 < edge1, so the division never uses
		 * a zero width.
		 */
		private float smoothstep(float edge0, float edge1, float value) {
			float t = class_3532.method_15363((value - edge0) / (edge1 - edge0), 0f, 1f);
			return t * t * (3f - 2f * t);
		}

		@Override
		public class_4588 method_22913(float u, float v) {
			if (current != null) {
				current.u = u;
				current.v = v;
			}
			return this;
		}

		@Override
		public class_4588 method_60796(int u, int v) {
			if (current != null) {
				current.overlayU = u;
				current.overlayV = v;
			}
			return this;
		}

		@Override
		public class_4588 method_22921(int u, int v) {
			if (current != null) {
				current.lightU = u;
				current.lightV = v;
			}
			return this;
		}

		@Override
		public class_4588 method_22914(float x, float y, float z) {
			if (current != null) {
				current.normalX = x;
				current.normalY = y;
				current.normalZ = z;
				pushVertex(current);
				current = null;
			}
			return this;
		}

		private void pushVertex(VertexData vertex) {
			// The fourth vertex triggers emission and resets the counter, so quads never mix
			// vertices from two faces.
			quad[quadSize++] = vertex;
			if (quadSize == 4) {
				emitSubdividedQuad();
				quadSize = 0;
			}
		}

		// Splits each quad into a 4x4 grid so the burn mask can vary across a single face
		private void emitSubdividedQuad() {
			// Four steps in each direction give 16 sub-quads, or 64 output vertices per input
			// quad. Each sub-quad keeps the input's corner order.
			int steps = 4;
			for (int y = 0; y < steps; y++) {
				float v0 = y / (float) steps;
				float v1 = (y + 1) / (float) steps;
				for (int x = 0; x < steps; x++) {
					float u0 = x / (float) steps;
					float u1 = (x + 1) / (float) steps;
					emitVertex(sample(u0, v0));
					emitVertex(sample(u1, v0));
					emitVertex(sample(u1, v1));
					emitVertex(sample(u0, v1));
				}
			}
		}

		/**
		 * Bilinear sample: u runs along edge 0→1 and edge 3→2, and v blends between them. At u=0
		 * and v=0 the result equals vertex 0; at u=1 and v=1 it equals vertex 2.
		 */
		private VertexData sample(float u, float v) {
			VertexData a = lerp(quad[0], quad[1], u);
			VertexData b = lerp(quad[3], quad[2], u);
			return lerp(a, b, v);
		}

		/**
		 * Interpolates every attribute as a float, including colour, overlay and light; emitVertex
		 * truncates the overlay and light values back to int.
		 */
		private VertexData lerp(VertexData a, VertexData b, float t) {
			VertexData out = new VertexData();
			out.x = class_3532.method_16439(t, a.x, b.x);
			out.y = class_3532.method_16439(t, a.y, b.y);
			out.z = class_3532.method_16439(t, a.z, b.z);
			out.localX = class_3532.method_16439(t, a.localX, b.localX);
			out.localY = class_3532.method_16439(t, a.localY, b.localY);
			out.localZ = class_3532.method_16439(t, a.localZ, b.localZ);
			out.u = class_3532.method_16439(t, a.u, b.u);
			out.v = class_3532.method_16439(t, a.v, b.v);
			out.red = class_3532.method_16439(t, a.red, b.red);
			out.green = class_3532.method_16439(t, a.green, b.green);
			out.blue = class_3532.method_16439(t, a.blue, b.blue);
			out.alpha = class_3532.method_16439(t, a.alpha, b.alpha);
			out.overlayU = class_3532.method_16439(t, a.overlayU, b.overlayU);
			out.overlayV = class_3532.method_16439(t, a.overlayV, b.overlayV);
			out.lightU = class_3532.method_16439(t, a.lightU, b.lightU);
			out.lightV = class_3532.method_16439(t, a.lightV, b.lightV);
			out.normalX = class_3532.method_16439(t, a.normalX, b.normalX);
			out.normalY = class_3532.method_16439(t, a.normalY, b.normalY);
			out.normalZ = class_3532.method_16439(t, a.normalZ, b.normalZ);
			return out;
		}

		private void emitVertex(VertexData vertex) {
			int[] color = colorFor(vertex);
			// Sends the attributes in the order this consumer itself expects, ending with the
			// normal.
			delegate.method_22912(vertex.x, vertex.y, vertex.z)
					.method_1336(color[0], color[1], color[2], color[3])
					.method_22913(vertex.u, vertex.v)
					.method_60796((int) vertex.overlayU, (int) vertex.overlayV)
					.method_22921((int) vertex.lightU, (int) vertex.lightV)
					.method_22914(vertex.normalX, vertex.normalY, vertex.normalZ);
		}

		/**
		 * burnMask rises from 0 at edge 0.24 to 1 at 0.62 and removes the surface. outerGlow and
		 * innerGlow are bands straddling that edge that brighten toward the boosted accent. For
		 * example, an edge of 0.4 gives burnMask ≈ 0.38 and ember 1, and the alpha factor of about
		 * 1.13 clamps to fully opaque and fully hot. An edge of 2.0 gives burnMask 1 and ember 0,
		 * so alpha is 0.
		 */
		private int[] colorFor(VertexData vertex) {
			float burnEdge = dissolveEdge(vertex.localX, vertex.localY, vertex.localZ);
			float burnMask = smoothstep(0.24f, 0.62f, burnEdge);
			float outerGlow = smoothstep(-1.10f, -0.16f, burnEdge) * (1f - smoothstep(0.72f, 1.72f, burnEdge));
			float innerGlow = smoothstep(-0.54f, 0.24f, burnEdge) * (1f - smoothstep(0.86f, 1.92f, burnEdge));
			float ember = class_3532.method_15363(outerGlow * 0.82f + innerGlow * 1.18f, 0f, 1f);

			int ar = (accent >> 16) & 0xFF;
			int ag = (accent >> 8) & 0xFF;
			int ab = accent & 0xFF;
			// The hot colour is the accent brightened per channel and capped at 255.
			int hotR = Math.min(255, ar + 62);
			int hotG = Math.min(255, ag + 58);
			int hotB = Math.min(255, ab + 72);

			// Colour mixing saturates once ember reaches about 0.57.
			float mix = class_3532.method_15363(ember * 1.75f, 0f, 1f);
			int r = (int) class_3532.method_16439(mix, vertex.red, hotR);
			int g = (int) class_3532.method_16439(mix, vertex.green, hotG);
			int b = (int) class_3532.method_16439(mix, vertex.blue, hotB);
			float edgeFill = Math.max(0f, ember - burnMask * 0.12f) * 1.18f;
			int a = class_3532.method_15340((int) ((float) vertex.alpha * Math.max(1f - burnMask, edgeFill)), 0, 255);
			return new int[]{r, g, b, a};
		}

		/**
		 * Defaults are opaque white and a normal of (0,1,0), so an attribute the caller never sets
		 * keeps these values.
		 */
		private static final class VertexData {
			float x, y, z;
			float localX, localY, localZ;
			float u, v;
			float red = 255f, green = 255f, blue = 255f, alpha = 255f;
			float overlayU;
			float overlayV;
			float lightU;
			float lightV;
			float normalX;
			float normalY = 1f;
			float normalZ;
		}

	}

	/**
	 * Updates every beam's fade before drawing. The fade-in lasts the first 1/5.5 of the duration,
	 * and the fade-out runs linearly over the second half; both pass through smooth. For example,
	 * with 2.2 s at 1.65 s, progress is 0.75 and alpha is smooth(0.5) = 0.5.
	 */
	private void renderBeams(WorldRenderContext context) {
		if (beams.isEmpty() || mc.field_1724 == null || mc.field_1687 == null)
			return;

		long now = System.currentTimeMillis();
		// The slider's minimum of 1.0 keeps durMs at 1000 or more, so the division below is never
		// by zero.
		long durMs = (long)(beamDuration.get().doubleValue() * 1000.0);
		int color = getEffectiveColor();
		int cr = (color >> 16) & 255;
		int cg = (color >> 8) & 255;
		int cb = color & 255;

		class_4587 matrices = context.matrixStack();
		Matrix4f mat = matrices.method_23760().method_23761();
		class_243 cam = context.camera().method_19326();

		Iterator<KillBeam> it = beams.iterator();
		while (it.hasNext()) {
			KillBeam beam = it.next();
			float progress = (float)(now - beam.start) / durMs;
			if (progress >= 1.0f) {
				it.remove();
				continue;
			}
			float fadeIn = class_3532.method_15363(progress * 5.5f, 0f, 1f);
			float fadeOut = progress > 0.5f ? 1.0f - ((progress - 0.5f) / 0.5f) : 1.0f;
			beam.alpha = smooth(fadeIn) * smooth(fadeOut);
			beam.progress = progress;
		}

		if (beams.isEmpty()) return;

		// A fresh immediate consumer over the shared allocator collects all beams and draws them
		// in one flush at the end.
		class_4597.class_4598 immediate = class_4597.method_22991(allocator);
		class_4588 buf = immediate.getBuffer(BEAM_LAYER);
		// Brightness pulse between 0.8 and 1.0 with a 1.6 s period, applied only to the core
		// petals.
		float pulse = 0.90f + 0.10f * class_3532.method_15374((float)(now % 1600L) / 1600.0f * (float)Math.PI * 2.0f);

		for (KillBeam beam : beams)
			drawBeam(buf, mat, cam, beam, cr, cg, cb, pulse);

		immediate.method_22993();
	}

	/**
	 * Beams at or below 1% alpha are skipped. Height grows to full by progress of about 0.29. Base
	 * width is beamWidth times the beam's 0.65, so the default gives 0.42 × 0.65 = 0.273.
	 */
	private void drawBeam(class_4588 buf, Matrix4f mat, class_243 cam, KillBeam beam, int r, int g, int b, float pulse) {
		if (beam.alpha <= 0.01f) return;

		float grow = smooth(Math.min(beam.progress * 3.5f, 1.0f));
		float h = beamHeight.get().floatValue() * grow;
		float base = beamWidth.get().floatValue() * beam.radius;
		float x = (float)(beam.x - cam.field_1352);
		// Lifted 0.035 above the position.
		float y = (float)(beam.y - cam.field_1351 + 0.035f);
		float z = (float)(beam.z - cam.field_1350);
		// Spin is in radians and advances 0.85 per second of wall time since the beam started.
		float spin = (System.currentTimeMillis() - beam.start) / 1000.0f * 0.85f;
		float coreAlpha = 150.0f * beam.alpha * pulse;
		float softAlpha = 54.0f * beam.alpha;

		// A core of 6 petals and a wider, shorter soft layer of 8 petals turning the other way at
		// 0.55 times the speed.
		drawVerticalPetals(buf, mat, x, y, z, h, base * 0.72f, spin, r, g, b, (int) coreAlpha, 6);
		drawVerticalPetals(buf, mat, x, y, z, h * 0.82f, base * 1.28f, -spin * 0.55f, r, g, b, (int) softAlpha, 8);

		float bloom = 0.55f + 0.45f * grow;
		drawSoftDisc(buf, mat, x, y + 0.01f, z, base * 2.25f * bloom, r, g, b, (int)(42.0f * beam.alpha));
		drawSoftDisc(buf, mat, x, y + h * 0.98f, z, base * 0.92f * beam.alpha, r, g, b, (int)(28.0f * beam.alpha));

		for (int i = 0; i < 3; i++) {
			// Three expanding rings staggered by 0.22 of progress. At progress 0.5 their waves are
			// 0.5, 0.72 and 0.94, and each widens and fades as its wave nears 1.
			float wave = (beam.progress + i * 0.22f) % 1.0f;
			float radius = base * (1.05f + wave * 2.25f);
			int alpha = (int)(52.0f * beam.alpha * (1.0f - wave));
			drawRing(buf, mat, x, y + i * 0.025f, z, radius, 0.035f + wave * 0.045f, r, g, b, alpha);
		}
	}

	/**
	 * Petals are evenly spaced around the axis. Each one is four vertices: two base corners at a
	 * third of the alpha, a point at 8% of the height at full alpha, and the apex at alpha 0,
	 * which makes the petal fade upward.
	 */
	private static void drawVerticalPetals(class_4588 buf, Matrix4f mat, float x, float y, float z, float h, float halfWidth, float spin, int r, int g, int b, int alpha, int petals) {
		if (alpha <= 0 || h <= 0.01f) return;

		float tau = (float)(Math.PI * 2.0);
		for (int i = 0; i < petals; i++) {
			float ang = spin + (float)i / petals * tau;
			float dx = class_3532.method_15362(ang) * halfWidth;
			float dz = class_3532.method_15374(ang) * halfWidth;
			int edgeAlpha = Math.max(0, alpha / 3);

			buf.method_22918(mat, x - dx, y, z - dz).method_1336(r, g, b, edgeAlpha);
			buf.method_22918(mat, x, y + h * 0.08f, z).method_1336(r, g, b, alpha);
			buf.method_22918(mat, x, y + h, z).method_1336(r, g, b, 0);
			buf.method_22918(mat, x + dx, y, z + dz).method_1336(r, g, b, edgeAlpha);
		}
	}

	/**
	 * Each of the 56 segments repeats the centre vertex to close four vertices into a slice. The
	 * centre carries the alpha and the rim is 0, so the disc fades outward.
	 */
	private static void drawSoftDisc(class_4588 buf, Matrix4f mat, float x, float y, float z, float radius, int r, int g, int b, int alpha) {
		if (alpha <= 0 || radius <= 0.01f) return;

		int segments = 56;
		float tau = (float)(Math.PI * 2.0);
		for (int i = 0; i < segments; i++) {
			float a0 = (float)i / segments * tau;
			float a1 = (float)(i + 1) / segments * tau;
			buf.method_22918(mat, x, y, z).method_1336(r, g, b, alpha);
			buf.method_22918(mat, x + class_3532.method_15362(a0) * radius, y, z + class_3532.method_15374(a0) * radius).method_1336(r, g, b, 0);
			buf.method_22918(mat, x + class_3532.method_15362(a1) * radius, y, z + class_3532.method_15374(a1) * radius).method_1336(r, g, b, 0);
			buf.method_22918(mat, x, y, z).method_1336(r, g, b, alpha);
		}
	}

	/**
	 * Each of the 64 segments spans from the inner radius at alpha 0 to the outer radius at full
	 * alpha. A radius of width or less is skipped because the inner radius would not be positive.
	 */
	private static void drawRing(class_4588 buf, Matrix4f mat, float x, float y, float z, float radius, float width, int r, int g, int b, int alpha) {
		if (alpha <= 0 || radius <= width) return;

		int segments = 64;
		float tau = (float)(Math.PI * 2.0);
		for (int i = 0; i < segments; i++) {
			float a0 = (float)i / segments * tau;
			float a1 = (float)(i + 1) / segments * tau;
			float x0 = class_3532.method_15362(a0);
			float z0 = class_3532.method_15374(a0);
			float x1 = class_3532.method_15362(a1);
			float z1 = class_3532.method_15374(a1);
			buf.method_22918(mat, x + x0 * (radius - width), y, z + z0 * (radius - width)).method_1336(r, g, b, 0);
			buf.method_22918(mat, x + x0 * radius, y, z + z0 * radius).method_1336(r, g, b, alpha);
			buf.method_22918(mat, x + x1 * radius, y, z + z1 * radius).method_1336(r, g, b, alpha);
			buf.method_22918(mat, x + x1 * (radius - width), y, z + z1 * (radius - width)).method_1336(r, g, b, 0);
		}
	}

	/**
	 * Same Hermite curve as smoothstep with edges 0 and 1, applied after clamping.
	 */
	private static float smooth(float t) {
		t = class_3532.method_15363(t, 0f, 1f);
		return t * t * (3.0f - 2.0f * t);
	}

	/**
	 * The position is fixed at spawn; alpha and progress are rewritten each frame by renderBeams
	 * before drawBeam reads them.
	 */
	private static class KillBeam {
		final double x;
		final double y;
		final double z;
		final float radius;
		final long start;
		float alpha;
		float progress;

		KillBeam(class_243 pos, float radius) {
			this.x = pos.field_1352;
			this.y = pos.field_1351;
			this.z = pos.field_1350;
			this.radius = radius;
			this.start = System.currentTimeMillis();
		}
	}

	/**
	 * Built once for every beam. The beam helpers send only a position and a colour per vertex,
	 * and the 32768 size matches the allocator.
	 */
	private static final class_1921 BEAM_LAYER = class_1921.method_24049(
			"kill_effect_beam",
			class_290.field_1576,
			class_293.class_5596.field_27382,
			32768,
			false,
			true,
			class_1921.class_4688.method_23598()
					.method_34578(class_4668.field_29442)
					.method_23615(class_4668.field_21367)
					.method_23603(class_4668.field_21345)
					.method_23604(class_4668.field_21348)
					.method_23616(class_4668.field_21350)
					.method_23617(false)
	);
}
