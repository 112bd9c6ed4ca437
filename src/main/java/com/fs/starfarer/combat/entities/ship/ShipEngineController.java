package com.fs.starfarer.combat.entities.ship;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * Turns the frame's movement commands into acceleration and turning within the hull's limits:
 * top speed, acceleration and deceleration, turn rate and turn acceleration.
 */
public class ShipEngineController {

	private final Ship ship;
	private boolean engineUsedLastFrame = false;

	public ShipEngineController(Ship ship) {
		this.ship = ship;
	}

	public boolean wasEngineUsedLastFrame() {
		return engineUsedLastFrame;
	}

	public void advance(float amount) {
		MutableShipStats stats = ship.getMutableStats();
		float maxSpeed = stats.getMaxSpeed().getModifiedValue();
		float accel = stats.getAcceleration().getModifiedValue();
		float decel = stats.getDeceleration().getModifiedValue();
		float maxTurn = stats.getMaxTurnRate().getModifiedValue();
		float turnAccel = stats.getTurnAcceleration().getModifiedValue();

		Vector2f forward = Utils.getUnitVector(ship.getFacing());
		Vector2f left = Utils.getUnitVector(ship.getFacing() + 90f);
		Vector2f thrust = new Vector2f();
		boolean used = false;
		if (ship.isCommandActive(Ship.ShipCommand.ACCELERATE)) {
			Vector2f.add(thrust, (Vector2f) new Vector2f(forward).scale(accel), thrust);
			used = true;
		}
		if (ship.isCommandActive(Ship.ShipCommand.ACCELERATE_BACKWARDS)) {
			Vector2f.add(thrust, (Vector2f) new Vector2f(forward).scale(-decel), thrust);
			used = true;
		}
		if (ship.isCommandActive(Ship.ShipCommand.STRAFE_LEFT)) {
			Vector2f.add(thrust, (Vector2f) new Vector2f(left).scale(accel), thrust);
			used = true;
		}
		if (ship.isCommandActive(Ship.ShipCommand.STRAFE_RIGHT)) {
			Vector2f.add(thrust, (Vector2f) new Vector2f(left).scale(-accel), thrust);
			used = true;
		}
		Vector2f velocity = ship.getVelocity();
		if (ship.isCommandActive(Ship.ShipCommand.DECELERATE) || !used) {
			// braking, and drag while no engine is used, at the deceleration rate
			float speed = velocity.length();
			if (speed > 0) {
				float newSpeed = Math.max(0f, speed - decel * amount * (used ? 1f : 0.25f));
				velocity.scale(newSpeed / speed);
			}
			used |= ship.isCommandActive(Ship.ShipCommand.DECELERATE);
		}
		velocity.x += thrust.x * amount;
		velocity.y += thrust.y * amount;
		float speed = velocity.length();
		if (speed > maxSpeed && speed > 0) velocity.scale(maxSpeed / speed);

		float angVel = ship.getAngularVelocity();
		boolean turnLeft = ship.isCommandActive(Ship.ShipCommand.TURN_LEFT);
		boolean turnRight = ship.isCommandActive(Ship.ShipCommand.TURN_RIGHT);
		if (turnLeft && !turnRight) {
			angVel += turnAccel * amount;
		} else if (turnRight && !turnLeft) {
			angVel -= turnAccel * amount;
		} else {
			float step = turnAccel * amount;
			angVel = Math.abs(angVel) <= step ? 0f : angVel - Math.signum(angVel) * step;
		}
		angVel = Math.max(-maxTurn, Math.min(maxTurn, angVel));
		ship.setAngularVelocity(angVel);
		engineUsedLastFrame = used || turnLeft || turnRight;
	}
}
