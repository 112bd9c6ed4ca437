/*
 * Each frame points the ship's heading at its fleet's starting edge and asks for top speed, using
 * a navigator passed in rather than the AI's.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.entities.Ship;

/**
 * Flees at full speed toward the side of the field its fleet came from: down for side 0, up for
 * the other.
 */
public class RetreatManeuver extends Maneuver {

	private final ShipNavigator navigator;

	public RetreatManeuver(Ship ship, ShipNavigator navigator, ManeuverAI ai) {
		super(ship, ai);
		this.navigator = navigator;
	}

	/** The heading of the retreat, in degrees. */
	public float getRetreatHeading() {
		// Uses the original owner, not the current one.
		return ship.getOriginalOwner() == 0 ? 270f : 90f;
	}

	public void advance(float amount) {
		navigator.getCollisionModule().setTargetHeading(getRetreatHeading());
		navigator.setSpeed(ship.getEngineController().getEffectiveMaxSpeed());
	}
}
