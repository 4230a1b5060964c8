/*
 * Enumerates four cosmetic kinds, one of which is NONE.
 */
package dev.pulse.cosmetics;

public enum CosmeticKind {
	GEOMETRY,
	CAPE,
	GRAFFITI,
	NONE
}
