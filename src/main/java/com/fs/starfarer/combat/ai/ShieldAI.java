/*
 * Meant to run every frame through advance. advance asks shouldRaiseShield, counts the seconds
 * since the shield was last wanted, and toggles the shield only when its state differs from the
 * wanted one.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.combat.entities.Ship;

/**
 * Raises the shield while enemy shots are about to hit or an enemy has the ship within reach,
 * and lowers it once neither has been so for a while, or flux runs too high to hold it.
 */
public class ShieldAI {

	/** Seconds ahead incoming shots are looked for. */
	public static final float HIT_WINDOW = 1.5f;
	/** Seconds without a reason to hold it before the shield is lowered. */
	public static final float LOWER_DELAY = 1f;
	/** Above this flux level the shield is lowered and stays down until flux falls below RESUME_FLUX. */
	public static final float MAX_FLUX = 0.95f;
	public static final float RESUME_FLUX = 0.7f;

	private final Ship ship;
	private final ThreatEvaluator threats;
	/**
	 * Starts high, so a shield that is up but unneeded on the first frame is lowered at once.
	 */
	private float sinceNeeded = 1000f;
	private boolean fluxLocked = false;

	public ShieldAI(Ship ship, ThreatEvaluator threats) {
		this.ship = ship;
		this.threats = threats;
	}

	/** Whether the shield is wanted up now. */
	public boolean shouldRaiseShield() {
		if (ship.getShield() == null || ship.getFluxTracker().isOverloadedOrVenting()) return false;
		// Hysteresis: flux above 0.95 locks, below 0.7 unlocks, and anything between keeps the
		// last state, so flux rising to 0.96 and then falling to 0.8 stays locked.
		if (ship.getFluxLevel() > MAX_FLUX) fluxLocked = true;
		else if (ship.getFluxLevel() < RESUME_FLUX) fluxLocked = false;
		if (fluxLocked) return false;
		return AIUtils.countIncomingHits(ship, HIT_WINDOW) > 0 || !threats.isOutOfDanger();
	}

	public void advance(float amount) {
		if (ship.getShield() == null) return;
		boolean raise = shouldRaiseShield();
		if (raise) sinceNeeded = 0f;
		else sinceNeeded += amount;
		boolean on = ship.getShield().isOn();
		if (raise && !on) ship.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		else if (on && !raise && (sinceNeeded > LOWER_DELAY || fluxLocked)) {
			ship.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		}
	}
}
