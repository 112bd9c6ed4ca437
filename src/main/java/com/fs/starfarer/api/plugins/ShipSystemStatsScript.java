/*
 * Contract for a ship system's stat effect. apply gets the ship's mutable stats, an id, the
 * system's State and an effect level, and unapply gets the stats and an id. Every other method has
 * a default, so an implementation needs only apply and unapply. The defaults mean no status lines
 * and no name change, and by returning -1 they override none of the spec's timings, uses or
 * regeneration.
 */
package com.fs.starfarer.api.plugins;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;

/**
 * The effect of a ship system, named by its spec's statsScript: applied every frame the system's
 * level is above zero, unapplied once when it falls to zero. Overrides below zero keep the
 * spec's values.
 */
public interface ShipSystemStatsScript {

	/**
	 * The phases of the system's cycle, passed to apply so that one script can act differently
	 * while charging in, while active or while charging out.
	 */
	public static enum State {
		IDLE,
		IN,
		ACTIVE,
		OUT,
		COOLDOWN
	}

	/** A status line the player's ship shows while the effect is on. */
	public static class StatusData {
		public java.lang.String text;
		public boolean isDebuff;

		public StatusData(java.lang.String text, boolean isDebuff) {
			this.text = text;
			this.isDebuff = isDebuff;
		}
	}

	void apply(MutableShipStatsAPI stats, java.lang.String id, State state, float effectLevel);

	void unapply(MutableShipStatsAPI stats, java.lang.String id);

	/** The status line of slot index, or null for none. */
	default StatusData getStatusData(int index, State state, float effectLevel) {
		return null;
	}

	default java.lang.String getDisplayNameOverride(State state, float effectLevel) {
		return null;
	}

	/**
	 * Each override hook follows the same rule: -1, or any negative value, keeps the spec's value,
	 * and a result of zero or more replaces it for that ship.
	 */
	default float getInOverride(ShipAPI ship) {
		return -1f;
	}

	default float getActiveOverride(ShipAPI ship) {
		return -1f;
	}

	default float getOutOverride(ShipAPI ship) {
		return -1f;
	}

	default int getUsesOverride(ShipAPI ship) {
		return -1;
	}

	default float getRegenOverride(ShipAPI ship) {
		return -1f;
	}
}
