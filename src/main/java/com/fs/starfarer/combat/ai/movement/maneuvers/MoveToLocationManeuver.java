/*
 * Each frame turns the ship toward a fixed point and sets a speed from which its deceleration can
 * still bring it to rest near that point. Inside ARRIVAL_DISTANCE it stops and keeps its facing.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * Heads for a location and stops there: full speed on the way, slowing so as to halt at it.
 */
public class MoveToLocationManeuver extends Maneuver {

	/** Closer than this the ship counts as there. */
	public static final float ARRIVAL_DISTANCE = 50f;

	private final Vector2f destination;

	public MoveToLocationManeuver(Ship ship, Vector2f destination, ManeuverAI ai) {
		super(ship, ai);
		this.destination = destination;
	}

	public Vector2f getDestination() {
		return destination;
	}

	public void advance(float amount) {
		ShipNavigator navigator = ai.getNavigator();
		float distance = Utils.getDistance(ship.getLocation(), destination);
		if (distance < ARRIVAL_DISTANCE) {
			navigator.setSpeed(0f);
			// Using the current facing as the heading keeps the ship from turning once it is
			// there.
			navigator.getCollisionModule().setTargetHeading(ship.getFacing());
			return;
		}
		navigator.getCollisionModule().setTargetHeading(Utils.angleBetween(ship.getLocation(), destination));
		// The stopping distance is cut by 25, so braking aims halfway into the arrival circle, 25
		// units short of the point.
		navigator.setSpeed(getArrivalSpeed(ship, distance - ARRIVAL_DISTANCE * 0.5f));
	}

	/** The speed from which the ship can still stop within the distance, at most its top speed. */
	public static float getArrivalSpeed(Ship ship, float distance) {
		float decel = ship.getMutableStats().getDeceleration().getModifiedValue();
		// From v² = 2ad: deceleration 100 with 225 units to go gives sqrt(45000) ≈ 212. A negative
		// distance gives 0.
		float speed = (float) Math.sqrt(2f * decel * Math.max(0f, distance));
		return Math.min(ship.getEngineController().getEffectiveMaxSpeed(), speed);
	}
}
