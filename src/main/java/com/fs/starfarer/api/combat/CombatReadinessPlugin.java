/*
 * Interface that returns the two CR thresholds for a ship's stats; CombatReadinessPluginImpl
 * returns the same fixed values for any stats.
 */
package com.fs.starfarer.api.combat;

/** The CR levels below which ships start to malfunction, and to malfunction critically. */
public interface CombatReadinessPlugin {
	float getMalfunctionThreshold(MutableShipStatsAPI stats);
	float getCriticalMalfunctionThreshold(MutableShipStatsAPI stats);
}
