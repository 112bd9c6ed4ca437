/*
 * Stats script that adds flat top speed and percent acceleration in proportion to the system's
 * level, and removes both on unapply by the same id.
 */
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.plugins.ShipSystemStatsScript;
import com.fs.starfarer.combat.entities.ship.MutableShipStats;

/**
 * A timed speed boost: top speed and acceleration rise with the system's level.
 */
public class SpeedBoostStats implements ShipSystemStatsScript {

	public static final float SPEED_BONUS = 100f;
	public static final float ACCELERATION_PERCENT = 200f;

	public void apply(MutableShipStatsAPI stats, String id, State state, float effectLevel) {
		MutableShipStats s = (MutableShipStats) stats;
		// At effectLevel 0.5 this gives +50 top speed and +100% acceleration.
		s.getMaxSpeed().modifyFlat(id, SPEED_BONUS * effectLevel);
		s.getAcceleration().modifyPercent(id, ACCELERATION_PERCENT * effectLevel);
	}

	public void unapply(MutableShipStatsAPI stats, String id) {
		MutableShipStats s = (MutableShipStats) stats;
		s.getMaxSpeed().unmodify(id);
		s.getAcceleration().unmodify(id);
	}

	public StatusData getStatusData(int index, State state, float effectLevel) {
		// Only index 0 has status text. The int cast truncates, so level 0.337 shows +33.
		if (index == 0) return new StatusData("+" + (int) (SPEED_BONUS * effectLevel) + " top speed", false);
		return null;
	}
}
