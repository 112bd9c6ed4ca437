/*
 * Holds a fleet's acceleration multiplier as a MutableStat that starts at 1. The getter returns
 * the stat itself, so effects change it in place.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.combat.entities.ship.MutableStat;

/**
 * A fleet's stats that effects may change: how fast it accelerates, as a multiplier.
 */
public class MutableFleetStats {

	private final MutableStat accelerationMult = new MutableStat(1f);

	public MutableStat getAccelerationMult() {
		return accelerationMult;
	}
}
