/*
 * Implements the readiness plugin with constants. The stats argument is never read, so nothing on
 * the ship changes either result.
 */
package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.CombatReadinessPlugin;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;

/** Malfunctions start below 40% CR, critical ones below 20%, for every ship. */
public class CombatReadinessPluginImpl implements CombatReadinessPlugin {

	/**
	 * CR as a fraction: 0.4 means 40% readiness.
	 */
	public static final float MALFUNCTION_THRESHOLD = 0.4f;
	public static final float CRITICAL_MALFUNCTION_THRESHOLD = 0.2f;

	public float getMalfunctionThreshold(MutableShipStatsAPI stats) {
		return MALFUNCTION_THRESHOLD;
	}

	public float getCriticalMalfunctionThreshold(MutableShipStatsAPI stats) {
		return CRITICAL_MALFUNCTION_THRESHOLD;
	}
}
