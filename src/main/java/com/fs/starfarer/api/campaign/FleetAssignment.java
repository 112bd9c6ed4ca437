/*
 * The orders an assignment queue holds, from patrolling a system to following a target.
 */
package com.fs.starfarer.api.campaign;

/** What a fleet is told to do. */
public enum FleetAssignment {
	PATROL_SYSTEM,
	HOLD,
	STANDING_DOWN,
	INTERCEPT,
	FOLLOW
}
