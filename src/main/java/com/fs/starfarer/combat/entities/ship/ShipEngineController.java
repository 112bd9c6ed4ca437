/*
 * Runs a ship's engines once per frame. advance first updates each engine's health tracker, then
 * turns active commands into thrust, braking and turning scaled by the share of engines still
 * working, and clamps speed and turn rate. There is one engine per engine location in the hull
 * spec, and each can be damaged on its own through its health tracker, as ComponentDamage does.
 * The glow state is told each frame whether any engine works and whether thrust was applied.
 */
package com.fs.starfarer.combat.entities.ship;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entities.EngineGlowState;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;

/**
 * Turns the frame's movement commands into acceleration and turning within the hull's limits:
 * top speed, acceleration and deceleration, turn rate and turn acceleration.
 */
public class ShipEngineController {

	private final Ship ship;
	private boolean engineUsedLastFrame = false;
	private final List<ShipEngine> engines = new ArrayList<ShipEngine>();
	private final EngineGlowState glowState;

	/**
	 * One engine of the ship, at a place on its hull: it can be damaged, disabled and repaired
	 * through its health tracker.
	 */
	public static class ShipEngine implements ComponentHealthTracker.DamageableComponent {
		public static final float BASE_HEALTH = 400f;
		public static final float BASE_REPAIR_TIME = 10f;

		private final Ship ship;
		private final Vector2f localLocation;
		private final ComponentHealthTracker healthTracker;
		private boolean systemActivated = false;

		public ShipEngine(Ship ship, Vector2f localLocation) {
			this.ship = ship;
			this.localLocation = localLocation;
			this.healthTracker = new ComponentHealthTracker(BASE_HEALTH, BASE_REPAIR_TIME, this, ship);
		}

		/** Where the engine is in the world. */
		public Vector2f getLocation() {
			// Copies the local offset before rotating it, so the stored offset stays as built;
			// each call gives a new world position from the ship's current location and facing.
			Vector2f offset = Utils.rotate(new Vector2f(localLocation), ship.getFacing());
			return Vector2f.add(ship.getLocation(), offset, null);
		}

		public ComponentHealthTracker getHealthTracker() {
			return healthTracker;
		}

		/** Whether the ship's system, not the helm, drives this engine. */
		public boolean isSystemActivated() {
			return systemActivated;
		}

		public boolean isDamageable() {
			return true;
		}

		/**
		 * The source is not passed on; only the amount reaches the health tracker.
		 */
		public void applyDamage(float damage, Object source) {
			healthTracker.applyDamage(damage);
		}

		public ComponentHealthTracker.ComponentType getComponentType() {
			return ComponentHealthTracker.ComponentType.ENGINE;
		}

		public void disable(boolean permanent) {
			healthTracker.disable(permanent);
		}

		public void disable() {
			healthTracker.disable();
		}

		public boolean isDisabled() {
			return healthTracker.isDisabled();
		}

		public boolean isPermanentlyDisabled() {
			return healthTracker.isCriticallyDisabled();
		}
	}

	public ShipEngineController(Ship ship) {
		this.ship = ship;
		for (Vector2f loc : ship.getSpec().getHullSpec().getEngineLocations()) {
			engines.add(new ShipEngine(ship, loc));
		}
		// Built after the engine list is filled.
		glowState = new EngineGlowState(this, ship);
	}

	/** The ship whose engines these are. */
	public Ship getShip() {
		return ship;
	}

	/** How brightly each engine slot burns, and the contrails it leaves. */
	public EngineGlowState getGlowState() {
		return glowState;
	}

	public List<ShipEngine> getEngines() {
		return engines;
	}

	/**
	 * Returns the same object as getGlowState.
	 */
	public EngineGlowState getEngineGlow() {
		return glowState;
	}

	/** The share of the engines that work: 1 for a ship without engines on its hull. */
	public float getWorkingFraction() {
		if (engines.isEmpty()) return 1f;
		int working = 0;
		for (ShipEngine engine : engines) {
			if (!engine.isDisabled()) working++;
		}
		// For example, 3 of 4 engines working gives 0.75.
		return working / (float) engines.size();
	}

	public boolean wasEngineUsedLastFrame() {
		return engineUsedLastFrame;
	}

	public void advance(float amount) {
		MutableShipStats stats = ship.getMutableStats();
		for (ShipEngine engine : engines) {
			// Health updates run before the working fraction is taken, so an engine repaired this
			// frame already gives thrust.
			engine.getHealthTracker().update(amount, true);
		}
		// disabled engines take their share of the thrust with them
		float working = getWorkingFraction();
		glowState.setEnabled(working > 0);
		float maxSpeed = stats.getMaxSpeed().getModifiedValue();
		// Forward and strafe thrust scale with the working engines, so with every engine disabled
		// there is none; deceleration and braking are not scaled.
		float accel = stats.getAcceleration().getModifiedValue() * working;
		float decel = stats.getDeceleration().getModifiedValue();
		float maxTurn = stats.getMaxTurnRate().getModifiedValue();
		// Turning keeps at least a quarter of its acceleration even with every engine disabled.
		float turnAccel = stats.getTurnAcceleration().getModifiedValue() * Math.max(0.25f, working);

		Vector2f forward = Utils.getUnitVector(ship.getFacing());
		Vector2f left = Utils.getUnitVector(ship.getFacing() + 90f);
		Vector2f thrust = new Vector2f();
		boolean used = false;
		// Commands add together: forward and backward at once give accel minus decel along the
		// facing.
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
		// Braking happens before this frame's thrust is added. With no command the ship slows at a
		// quarter of decel: at decel 100 over 0.1 seconds, a speed of 50 becomes 47.5, and with
		// DECELERATE it becomes 40.
		if (ship.isCommandActive(Ship.ShipCommand.DECELERATE) || !used) {
			// braking, and drag while no engine is used, at the deceleration rate
			float speed = velocity.length();
			if (speed > 0) {
				// Floored at 0, so braking stops the ship instead of reversing it.
				float newSpeed = Math.max(0f, speed - decel * amount * (ship.isCommandActive(Ship.ShipCommand.DECELERATE) ? 1f : 0.25f));
				velocity.scale(newSpeed / speed);
			}
			used |= ship.isCommandActive(Ship.ShipCommand.DECELERATE);
		}
		velocity.x += thrust.x * amount;
		velocity.y += thrust.y * amount;
		float speed = velocity.length();
		// Scales the whole vector, so the heading is kept while the speed is capped.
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
			// With both turn commands or neither, spin decays toward 0 and snaps to 0 once within
			// one step: at 10 with a step of 5 it goes to 5, then 0, with no overshoot.
			angVel = Math.abs(angVel) <= step ? 0f : angVel - Math.signum(angVel) * step;
		}
		angVel = Math.max(-maxTurn, Math.min(maxTurn, angVel));
		ship.setAngularVelocity(angVel);
		// Turning alone counts as engine use.
		engineUsedLastFrame = used || turnLeft || turnRight;
		// The glow gets thrust only when a thrust command ran without DECELERATE.
		glowState.advance(amount, used && !ship.isCommandActive(Ship.ShipCommand.DECELERATE));
	}

	/** The top speed now. */
	public float getEffectiveMaxSpeed() {
		return ship.getMutableStats().getMaxSpeed().getModifiedValue();
	}

	/** The top speed the ship cruises at: its top speed. */
	public float getCruiseSpeed() {
		// Cruise speed has no rule of its own; it equals the top speed.
		return getEffectiveMaxSpeed();
	}

	/** The turn acceleration now, with the share of thrust disabled engines take. */
	public float getEffectiveTurnAcceleration() {
		return ship.getMutableStats().getTurnAcceleration().getModifiedValue() * Math.max(0.25f, getWorkingFraction());
	}

	/** How fast a turn slows once no turn command is given: the turn acceleration. */
	public float getTurnDeceleration() {
		// Matches the decay in advance, where a spin with no turn command slows by the turn
		// acceleration.
		return getEffectiveTurnAcceleration();
	}
}
