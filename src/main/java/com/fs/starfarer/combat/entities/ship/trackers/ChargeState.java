/*
 * The phases a ChargeController reports, read each frame by WeaponTracker and WeaponEntity.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

/**
 * Where a charging weapon is: idle, charging up, charged (firing), or charging down.
 */
public enum ChargeState {
	IDLE,
	CHARGING_UP,
	ACTIVE,
	CHARGING_DOWN
}
