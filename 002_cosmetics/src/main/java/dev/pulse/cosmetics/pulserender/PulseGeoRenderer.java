/*
 * Checks that an entry is a drawable geometry cosmetic, then pushes a matrix, applies either the
 * worn offset or the pet's upright transform, hands drawing to GeometryRenderer.render and pops.
 * The pop leaves the caller's matrix stack as it was. drawable is the shared gate: when it gives
 * null, both methods return false without touching the stack.
 */
package dev.pulse.cosmetics.pulserender;

import dev.pulse.cosmetics.CosmeticEntry;
import dev.pulse.cosmetics.CosmeticKind;
import dev.pulse.cosmetics.CosmeticModelLoader;
import dev.pulse.cosmetics.GeometryRenderer;
import dev.pulse.cosmetics.ParsedCosmeticModel;
import dev.pulse.cosmetics.ParsedCosmeticModel.Vec3;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_7833;

/**
 * Draws geometry cosmetics into the caller's consumers (never flushed here). Both methods return
 * whether anything was drawn; PulseCosmeticBridge finds them by name and their 9 parameters, so
 * neither name may get another public 9-parameter overload.
 */
public final class PulseGeoRenderer {
	/**
	 * Worn cosmetics, in the model-part space the feature renderer has set up (Y down). The file's
	 * x/y/z offset is applied in blocks, y pointing up as PulseModelGeometry measures it.
	 */
	public static boolean render(CosmeticEntry entry, class_4587 matrices, class_4597 consumers, int light,
			boolean gliding, boolean swimming, boolean sneaking, boolean moving, float timeSeconds) {
		ParsedCosmeticModel model = drawable(entry);
		if (model == null) return false;
		matrices.method_22903();
		// Y is negated because this space points Y down while the file's offset points Y up; an
		// offset of (0, 0.5, 0) translates by -0.5, raising the cosmetic half a block.
		matrices.method_46416(model.globalOffset.x(), -model.globalOffset.y(), model.globalOffset.z());
		GeometryRenderer.render(model, entry, matrices, consumers, light, gliding, swimming, sneaking, moving, timeSeconds);
		matrices.method_22909();
		return true;
	}

	/**
	 * Pets, upright in world or GUI space (Y up), with the transform PulseModelGeometry measures
	 * physical pets with: a half turn about Z, then about the first root's pivot a half turn about
	 * Y with Y mirrored. The x/y/z offset is left to the caller.
	 */
	public static boolean renderPet(CosmeticEntry entry, class_4587 matrices, class_4597 consumers, int light,
			boolean gliding, boolean swimming, boolean sneaking, boolean moving, float timeSeconds) {
		ParsedCosmeticModel model = drawable(entry);
		if (model == null) return false;
		// With no roots, or a first root name missing from bones, the pivot falls back to zero.
		ParsedCosmeticModel.Bone root = model.roots.isEmpty() ? null : model.bones.get(model.roots.get(0));
		Vec3 pivot = root == null ? Vec3.ZERO : root.pivot;
		matrices.method_22903();
		matrices.method_22907(class_7833.field_40718.rotationDegrees(180.0f));
		// GeometryRenderer mirrors Y about the origin; the -2 * pivot.y translation moves that
		// mirror onto the pivot.
		GeometryRenderer.render(model, entry, matrices, consumers, light, gliding, swimming, sneaking, moving, timeSeconds,
				new Vec3(0.0f, -2.0f * pivot.y(), 0.0f), new Vec3(0.0f, 180.0f, 0.0f), pivot, Vec3.ONE);
		matrices.method_22909();
		return true;
	}

	/**
	 * Null unless the entry is a geometry cosmetic with a texture and a readable model.
	 */
	private static ParsedCosmeticModel drawable(CosmeticEntry entry) {
		// The entry checks run before CosmeticModelLoader.get, so non-geometry or untextured
		// entries never reach the loader; whatever the loader returns, null included, is passed
		// through.
		if (entry == null || entry.kind() != CosmeticKind.GEOMETRY || entry.textureId() == null) return null;
		return CosmeticModelLoader.get(entry);
	}

	private PulseGeoRenderer() {
	}
}
