/*
 * Each frame, advance recomputes the station beside the escorted ship and steers there through the
 * navigator's collision module and speed. Once within ARRIVAL_DISTANCE it matches the escort's
 * heading and speed instead. It also turns to face the nearest threat found by AIUtils.
 */
package com.fs.starfarer.combat.ai.movement.maneuvers;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * Keeps station off another ship's right flank, matching its velocity, and faces the nearest
 * enemy within reach of its weapons.
 */
public class EscortTargetManeuverV3 extends Maneuver {

	private final Ship escortTarget;
	private final AttackAIModule attackModule;
	private final ShipNavigator navigator;

	public EscortTargetManeuverV3(Ship ship, Ship escortTarget, AttackAIModule attackModule, ShipNavigator navigator, ManeuverAI ai) {
		super(ship, ai);
		this.escortTarget = escortTarget;
		this.attackModule = attackModule;
		this.navigator = navigator;
	}

	public Ship getEscortTarget() {
		return escortTarget;
	}

	/** The station: off the escorted ship's right side, clear of both hulls. */
	public Vector2f getStation() {
		// A unit vector at the escort's facing minus 90 degrees, scaled to both radii plus 150,
		// leaves 150 units between the hulls.
		Vector2f offset = Utils.getUnitVector(escortTarget.getFacing() - 90f);
		offset.scale(escortTarget.getCollisionRadius() + ship.getCollisionRadius() + 150f);
		return Vector2f.add(escortTarget.getLocation(), offset, null);
	}

	public void advance(float amount) {
		Vector2f station = getStation();
		float distance = Utils.getDistance(ship.getLocation(), station);
		// Arrival speed for the distance plus the escort's own speed, so the ship can still close
		// while the escort moves.
		float speed = MoveToLocationManeuver.getArrivalSpeed(ship, distance) + escortTarget.getVelocity().length();
		if (distance < MoveToLocationManeuver.ARRIVAL_DISTANCE) {
			// on station: keep pace
			navigator.getCollisionModule().setTargetHeading(Utils.angleOf(escortTarget.getVelocity()));
			navigator.setSpeed(escortTarget.getVelocity().length());
		} else {
			navigator.getCollisionModule().setTargetHeading(Utils.angleBetween(ship.getLocation(), station));
			navigator.setSpeed(speed);
		}
		Ship enemy = AIUtils.findNearestThreat(ship, attackModule.getWeaponRange() + ship.getCollisionRadius() * 2f);
		// Facing is set only when an enemy is found within weapon range plus twice the ship's
		// radius.
		if (enemy != null) navigator.setDesiredFacing(Utils.angleBetween(ship.getLocation(), enemy.getLocation()));
	}
}
