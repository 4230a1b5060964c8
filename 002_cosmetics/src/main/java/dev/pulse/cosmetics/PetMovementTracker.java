/*
 * Compares the player's method_23317/method_23321 coordinates with field_6014/field_5969, ignoring
 * Y, to choose between walk and idle.
 */
package dev.pulse.cosmetics;

import net.minecraft.class_742;

/** Decides whether a pet plays its walk or its idle animation. */
public final class PetMovementTracker {
	/**
	 * Squared horizontal distance per tick; 0.0004 is 0.02 blocks per tick.
	 */
	private static final double MOVING_SPEED_SQ = 0.0004;

	public static boolean isMoving(class_742 player) {
		double dx = player.method_23317() - player.field_6014;
		double dz = player.method_23321() - player.field_5969;
		// Comparing squares skips a square root; exactly 0.02 counts as moving.
		return dx * dx + dz * dz >= MOVING_SPEED_SQ;
	}

	private PetMovementTracker() {
	}
}
