/*
 * Wraps a ChargeController and turns its state and raw levels into one clamped charge level.
 * WeaponEntity uses that level to scale a beam's flux cost each frame.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

/**
 * A weapon's firing as its beam sees it: the charge controller's state, with a charge level that
 * rises from 0 to 1 while charging up, stays 1 while active and falls back to 0 while charging
 * down.
 */
public class WeaponTracker {

	private final ChargeController charge;

	public WeaponTracker(ChargeController charge) {
		this.charge = charge;
	}

	public ChargeState getState() {
		return charge.getState();
	}

	/** Whether the weapon is firing at all: charging up, active or charging down. */
	public boolean isActive() {
		return charge.getState() != ChargeState.IDLE;
	}

	/**
	 * Clamps into 0..1. Charging up passes the controller's charge level capped at 1. Charging
	 * down inverts the discharge level, so a discharge of 0.25 gives 0.75. Idle gives 0.
	 */
	public float getChargeLevel() {
		switch (charge.getState()) {
		case CHARGING_UP:
			return Math.min(1f, charge.getChargeLevel());
		case ACTIVE:
			return 1f;
		case CHARGING_DOWN:
			return Math.max(0f, 1f - charge.getDischargeLevel());
		default:
			return 0f;
		}
	}
}
