/*
 * Interface that exposes a system spec's AI hints, the figures an AI weighs when deciding whether
 * to use the system: range and speed added, its own damage, its travel speed and the cost of
 * venting.
 */
package com.fs.starfarer.api.combat;

/**
 * A ship system's spec, as the AI asks after it.
 */
public interface ShipSystemSpecAPI {

	/** What the AI should expect of a ship using the system. */
	public static interface SystemAIHints {
		/** Range the system adds to its ship's reach. */
		float getRangeBonus();

		/** Speed the system adds. */
		float getSpeedBonus();

		/** Damage the system itself deals; 0 for none. */
		float getDamage();

		/** How fast the system carries its ship; 10000 or more for none. */
		float getTravelSpeed();

		/** What venting while the system is on costs; 0 or less for nothing. */
		float getVentPenalty();
	}

	SystemAIHints getAIHints();
}
