/*
 * Interface for a fleet member's repair tracker and stats, its role and state flags, whether it
 * can deploy, its fleet-point cost, the CR one deployment costs, and its strength.
 */
package com.fs.starfarer.api.fleet;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;

/** A ship of a fleet, as the campaign AI sees it. */
public interface FleetMemberAPI {
	RepairTrackerAPI getRepairTracker();
	MutableShipStatsAPI getStats();
	boolean isCivilian();
	boolean isFighterWing();
	boolean isStation();
	boolean isCarrier();
	boolean isAlly();
	boolean isMothballed();
	boolean canBeDeployedForCombat();
	int getFleetPointCost();
	/** The CR one deployment in combat costs. */
	float getDeployCost();
	float getMemberStrength();
}
