/*
 * Applies the hard-flux slowdown as a top-speed multiplier keyed by id, so unapply removes it with
 * the same id.
 */
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.combat.entities.ship.MutableShipStats;

/**
 * The phase cloak's numbers as its AI reckons with them: hard flux slows a phased ship, from full
 * speed with none down to MIN_SPEED_MULT at BASE_FLUX_LEVEL_FOR_MIN_SPEED (a ship's
 * "phase_cloak_flux_level_for_min_speed_mod" changes that level). As the cloak's stats script it
 * applies that to the ship's top speed by the cloak's level.
 */
public class PhaseCloakStats implements ShipSystemStatsScript {

	public static final boolean FLUX_LEVEL_AFFECTS_SPEED = true;
	public static final float BASE_FLUX_LEVEL_FOR_MIN_SPEED = 0.5f;
	public static final float MIN_SPEED_MULT = 0.5f;

	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		MutableShipStats s = (MutableShipStats) stats;
		// The dynamic mod adjusts the 0.5 base, and the result is the hard flux level at which
		// speed bottoms out.
		float min = s.getDynamic().getMod("phase_cloak_flux_level_for_min_speed_mod").computeEffective(BASE_FLUX_LEVEL_FOR_MIN_SPEED);
		// A level of 0 or less would divide by zero below, so nothing is applied.
		if (!FLUX_LEVEL_AFFECTS_SPEED || min <= 0) return;
		float level = Math.min(1f, s.getEntity().getHardFluxLevel() / min);
		// With min 0.5 and hard flux 0.25, level is 0.5 and speedMult is 0.75. At effectLevel 0.5
		// the multiplier is 1 - 0.25 * 0.5 = 0.875.
		float speedMult = MIN_SPEED_MULT + (1f - MIN_SPEED_MULT) * (1f - level);
		s.getMaxSpeed().modifyMult(id, 1f - (1f - speedMult) * effectLevel);
	}

	public void unapply(MutableShipStatsAPI stats, String id) {
		((MutableShipStats) stats).getMaxSpeed().unmodify(id);
	}
}
