/*
 * Declares the six selection slots, each carrying the title shown for it; CosmeticCatalog keys its
 * category lists by these constants and derives default asset folders from their lower-cased
 * names.
 */
package dev.pulse.cosmetics;

/**
 * The selection slots. The declaration order is the tab order of CosmeticsScreen; constants must
 * keep no class body, because PulseCosmeticBridge looks methods up by constant.getClass().
 */
public enum CosmeticCategory {
	WINGS("Крылья"),
	CAPE("Плащи"),
	HAT("Шапки"),
	BODYWEAR("На теле"),
	PET("Питомцы"),
	GRAFFITI("Граффити");

	private final String title;

	CosmeticCategory(String title) {
		this.title = title;
	}

	public String title() {
		return title;
	}
}
