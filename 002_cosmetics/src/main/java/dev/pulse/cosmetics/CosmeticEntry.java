/*
 * A value record for one cosmetic that holds data plus one conversion, which parses the stored
 * texture string into a resource id.
 */
package dev.pulse.cosmetics;

import net.minecraft.class_2960;

/**
 * One cosmetic. Ids are global across categories. modelResource is a classpath path
 * ("assets/pulsecosmetics/..."), textureResource and previewResource are resource ids
 * ("pulsecosmetics:..."). Frame fields describe vertically stacked animation frames; frameTime is
 * in ticks. The last component is not read anywhere (PulseCosmeticBridge passes 0).
 */
public record CosmeticEntry(int id, CosmeticCategory category, String name, CosmeticKind kind,
		String modelResource, String textureResource, String previewResource,
		int textureWidth, int textureHeight, int frameCount, int frameWidth, int frameHeight, int frameTime,
		int reserved) {

	/**
	 * Null when there is no texture or its id is invalid, which callers treat as "draw nothing".
	 */
	public class_2960 textureId() {
		// Nothing is cached here, so each call parses textureResource again.
		return textureResource == null ? null : class_2960.method_12829(textureResource);
	}
}
