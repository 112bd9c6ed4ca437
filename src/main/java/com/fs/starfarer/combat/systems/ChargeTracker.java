/*
 * Drives one ship system through IDLE, IN, ACTIVE, OUT and COOLDOWN as advance is called once a
 * frame with the frame's time and whether the system was used. Each frame first handles
 * deactivation, by request or by a toggle system's second use, then charges flux per second while
 * IN or ACTIVE, then runs the timer of the current state, so a state entered earlier in the frame
 * already advances in it. Every change and refusal is reported to the CollisionListener, which
 * also decides whether the system may turn on or off and whether the ship takes the flux. The
 * AmmoTracker counts uses and regenerates them every frame whatever the state.
 */
package com.fs.starfarer.combat.systems;

import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.combat.entities.ship.trackers.AmmoTracker;

/**
 * Runs a ship system's cycle: IDLE, IN (charging up), ACTIVE, OUT (charging down), COOLDOWN.
 * Activation takes a use from its AmmoTracker and the flux per use; while on it raises the flux
 * per second, and runs out when the ship can take no more. A toggle system stays active until it
 * is used again; another one for its active time.
 */
public class ChargeTracker {

	/** What hears of the cycle: the system. */
	public interface CollisionListener {
		void systemChargingUp();

		void systemActivated();

		void systemChargingDown();

		void systemDeactivated();

		void systemCooldownFinished();

		void failedToActivateDueToAmmo();

		void failedToActivateDueToFlux();

		void failedToDeactivate();

		boolean canBeActivated();

		boolean canBeDeactivated();

		/** Adds flux to the ship; false when it has no room (nothing is added then). */
		boolean raiseFlux(float amount, boolean hardFlux);
	}

	/**
	 * Lengths of IN, ACTIVE and OUT, in the same time units as advance's amount.
	 */
	private final float in;
	private final float active;
	private final float out;
	private float cooldown;
	private float fluxPerSecond;
	private float fluxPerUse;
	private final boolean toggle;
	private final boolean hardFlux;
	private final CollisionListener listener;
	private final AmmoTracker ammoTracker;
	private SystemState state = SystemState.IDLE;
	/**
	 * Time spent in the current IN, ACTIVE or OUT state; startChargeUp and startChargeDown may
	 * start it part way through.
	 */
	private float elapsed = 0f;
	private float cooldownRemaining = 0f;
	/**
	 * Set by requestDeactivate and cleared in every advance, so it lasts one frame at most.
	 */
	private boolean deactivateRequested = false;

	/** uses Integer.MAX_VALUE is unlimited; regen is uses per second. */
	public ChargeTracker(float in, float active, float out, float cooldown, float fluxPerSecond, float fluxPerUse,
			int uses, float regen, boolean toggle, boolean hardFlux, CollisionListener listener) {
		this.in = in;
		this.active = active;
		this.out = out;
		this.cooldown = cooldown;
		this.fluxPerSecond = fluxPerSecond;
		this.fluxPerUse = fluxPerUse;
		this.toggle = toggle;
		this.hardFlux = hardFlux;
		this.listener = listener;
		this.ammoTracker = new AmmoTracker(uses, regen, 1f);
	}

	/** One frame; use is whether the system was used (fired) this frame. */
	public void advance(boolean use, float amount) {
		ammoTracker.advance(amount);
		boolean on = state == SystemState.IN || state == SystemState.ACTIVE;
		// Deactivation is handled before the flux drain, so a system switched off this frame is
		// not charged flux per second for it.
		if (on && (deactivateRequested || (use && toggle))) {
			if (listener.canBeDeactivated()) {
				startChargeDown(1f);
				listener.systemChargingDown();
				on = false;
			} else {
				listener.failedToDeactivate();
			}
		}
		// Cleared whether or not it was acted on, so a request made while the system is off, or
		// one the listener refused, is dropped.
		deactivateRequested = false;
		// Flux per second scales with frame time: 20 per second over a 0.05 frame asks for 1; a
		// refusal adds nothing and starts the charge-down.
		if (on && fluxPerSecond > 0 && !listener.raiseFlux(fluxPerSecond * amount, hardFlux)) {
			// out of flux: the system shuts down
			startChargeDown(1f);
			listener.systemChargingDown();
		}
		switch (state) {
			case IDLE:
				if (use) tryActivate();
				break;
			case IN:
				elapsed += amount;
				// Time past in is dropped, because elapsed restarts at 0 for ACTIVE.
				if (elapsed >= in) {
					state = SystemState.ACTIVE;
					elapsed = 0f;
					listener.systemActivated();
				}
				break;
			case ACTIVE:
				elapsed += amount;
				// A toggle system never times out here; it stays ACTIVE until it is used again, a
				// deactivation request arrives or the flux is refused.
				if (!toggle && elapsed >= active) {
					startChargeDown(1f);
					listener.systemChargingDown();
				}
				break;
			case OUT:
				elapsed += amount;
				if (elapsed >= out) {
					state = SystemState.COOLDOWN;
					cooldownRemaining = cooldown;
					listener.systemDeactivated();
				}
				break;
			case COOLDOWN:
				cooldownRemaining -= amount;
				// With a cooldown of 3 and frames of 1, this reaches IDLE on the third COOLDOWN
				// frame; a cooldown of 0 still takes one frame.
				if (cooldownRemaining <= 0) {
					cooldownRemaining = 0f;
					state = SystemState.IDLE;
					listener.systemCooldownFinished();
				}
				break;
		}
	}

	/** A use, its flux per use, then IN; a failure tells the listener why. */
	private void tryActivate() {
		if (!listener.canBeActivated()) return;
		// Ammo is checked before flux, so a failed ammo check costs no flux, and the use is
		// deducted only after the flux was taken.
		if (ammoTracker.usesAmmo() && ammoTracker.getAmmo() < 1) {
			listener.failedToActivateDueToAmmo();
			return;
		}
		if (!listener.raiseFlux(fluxPerUse, hardFlux)) {
			listener.failedToActivateDueToFlux();
			return;
		}
		ammoTracker.deductOneAmmo();
		startChargeUp(1f);
		listener.systemChargingUp();
	}

	/** IN with durMult of the charge-up time left. */
	public void startChargeUp(float durMult) {
		state = SystemState.IN;
		// With in at 2 and durMult at 0.25, elapsed starts at 1.5, leaving 0.5 to run, and
		// getEffectLevel starts at 0.75.
		elapsed = in * (1f - durMult);
	}

	/** OUT with durMult of the charge-down time left. */
	public void startChargeDown(float durMult) {
		state = SystemState.OUT;
		elapsed = out * (1f - durMult);
	}

	/** Turns the system off at its next frame (it charges down), if it is on. */
	public void requestDeactivate() {
		deactivateRequested = true;
	}

	/** Drops a pending deactivation, so the next use alone decides whether the system turns on or off. */
	public void activate() {
		deactivateRequested = false;
	}

	/** 0 to 1: up through IN, 1 while ACTIVE, down through OUT, 0 otherwise. */
	public float getEffectLevel() {
		switch (state) {
			case IN:
				// A zero-length IN counts as fully charged, which also avoids dividing by zero.
				return in <= 0 ? 1f : Math.min(1f, elapsed / in);
			case ACTIVE:
				return 1f;
			case OUT:
				return out <= 0 ? 0f : Math.max(0f, 1f - elapsed / out);
			default:
				return 0f;
		}
	}

	/** How far the current state has run, 0 to 1; a toggle system's ACTIVE stays at 0. */
	public float getProgress() {
		switch (state) {
			case IN:
				return getEffectLevel();
			case ACTIVE:
				return toggle || active <= 0 ? 0f : Math.min(1f, elapsed / active);
			case OUT:
				return 1f - getEffectLevel();
			case COOLDOWN:
				// With a cooldown of 10 and 4 remaining this is 0.6, while getDisplayedChargeLevel
				// gives 0.4 for the same moment.
				return cooldown <= 0 ? 1f : 1f - cooldownRemaining / cooldown;
			default:
				return 0f;
		}
	}

	/** For the HUD: the effect level while on, the cooldown left while cooling down. */
	public float getDisplayedChargeLevel() {
		if (state == SystemState.COOLDOWN) return cooldown <= 0 ? 0f : cooldownRemaining / cooldown;
		return getEffectLevel();
	}

	public SystemState getState() {
		return state;
	}

	/** Sets the state alone: no timer, no listener. */
	public void setState(SystemState state) {
		this.state = state;
	}

	public AmmoTracker getAmmoTracker() {
		return ammoTracker;
	}

	public float getFluxPerUse() {
		return fluxPerUse;
	}

	public void setFluxPerUse(float fluxPerUse) {
		this.fluxPerUse = fluxPerUse;
	}

	public float getFluxPerSecond() {
		return fluxPerSecond;
	}

	public void setFluxPerSecond(float fluxPerSecond) {
		this.fluxPerSecond = fluxPerSecond;
	}

	public float getCooldown() {
		return cooldown;
	}

	public void setCooldown(float cooldown) {
		this.cooldown = cooldown;
	}

	public float getCooldownRemaining() {
		return cooldownRemaining;
	}

	public void setCooldownRemaining(float cooldownRemaining) {
		this.cooldownRemaining = cooldownRemaining;
	}
}
