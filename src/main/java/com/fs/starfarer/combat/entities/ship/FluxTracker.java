/*
 * Tracks a ship's flux under a capacity read live from its mutable stats; hard flux is the part of
 * it that normal dissipation clears only while the shield is down. increaseFlux adds flux and
 * starts an overload at capacity. advance, called once per frame, counts an overload down, vents,
 * or dissipates, in that order of priority. The two per-frame flags must be set before each
 * advance, which resets them afterward.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship;

/**
 * A ship's flux: soft and hard flux up to its capacity, dissipated each second (hard flux only
 * while the shield is down), emptied by venting, and an overload when it would pass capacity.
 */
public class FluxTracker {

	public static final float OVERLOAD_TIME = 5f;
	/** Venting empties flux at this multiple of the dissipation rate. */
	public static final float VENT_RATE_MULT = 2f;

	private final Ship ship;
	/**
	 * Total flux, hard flux included; increaseFlux and dissipate keep hardFlux at or below it.
	 */
	private float currFlux = 0f;
	private float hardFlux = 0f;
	private boolean venting = false;
	private float overloadTime = 0f;
	private boolean canDissipate = true;
	private boolean canDissipateHard = true;

	public FluxTracker(Ship ship) {
		this.ship = ship;
	}

	public float getMaxFlux() {
		return ship.getMutableStats().getFluxCapacity().getModifiedValue();
	}

	public float getDissipationRate() {
		return ship.getMutableStats().getFluxDissipation().getModifiedValue();
	}

	public float getCurrFlux() {
		return currFlux;
	}

	public void setCurrFlux(float currFlux) {
		this.currFlux = currFlux;
	}

	public float getHardFlux() {
		return hardFlux;
	}

	public void setHardFlux(float hardFlux) {
		this.hardFlux = hardFlux;
	}

	public float getFluxLevel() {
		float max = getMaxFlux();
		// A capacity of zero or less gives a level of 0 instead of a division by zero.
		return max <= 0 ? 0f : currFlux / max;
	}

	/**
	 * Adds flux; flux that would pass capacity fills it and overloads the ship. Returns false
	 * when the ship overloaded.
	 */
	public boolean increaseFlux(float amount, boolean hard) {
		currFlux += amount;
		if (hard) hardFlux += amount;
		// Capacity is read afresh each time, so lowering it below the stored flux makes the next
		// addition, even of 0, overload.
		if (currFlux > getMaxFlux()) {
			currFlux = getMaxFlux();
			hardFlux = Math.min(hardFlux, currFlux);
			// Restarts the timer at OVERLOAD_TIME even if the ship is already overloaded, and ends
			// any vent; this plain form adds flux even during a vent or an overload.
			beginOverload();
			return false;
		}
		return true;
	}

	/**
	 * Adds flux as a ship system asks: with needRoom, flux that would pass capacity is refused
	 * (false, nothing added) unless overloadWhenFull, which adds it the plain way; unless
	 * whileVentingOrOverloaded, a venting or overloaded ship takes none either.
	 */
	public boolean increaseFlux(float amount, boolean needRoom, boolean overloadWhenFull, boolean hard, boolean whileVentingOrOverloaded) {
		if (!whileVentingOrOverloaded && isOverloadedOrVenting()) return false;
		// For example, with capacity 1000, flux 900 and amount 200, needRoom without
		// overloadWhenFull returns false and adds nothing; with overloadWhenFull it fills to 1000
		// and overloads.
		if (needRoom && currFlux + amount > getMaxFlux() && !overloadWhenFull) return false;
		return increaseFlux(amount, hard);
	}

	/** For this frame only: no dissipation at all. */
	public void setCanDissipateThisFrame(boolean canDissipate) {
		this.canDissipate = canDissipate;
	}

	/** For this frame only: no dissipation of hard flux. */
	public void setCanDissipateHardFluxThisFrame(boolean canDissipateHard) {
		this.canDissipateHard = canDissipateHard;
	}

	private void beginOverload() {
		venting = false;
		overloadTime = OVERLOAD_TIME;
		if (ship.getShield() != null) ship.getShield().toggleOff();
	}

	public boolean isOverloaded() {
		return overloadTime > 0;
	}

	public boolean isVenting() {
		return venting;
	}

	public boolean isOverloadedOrVenting() {
		return isOverloaded() || venting;
	}

	/** Starts venting, unless overloaded, venting, or there is no flux. */
	public void ventFlux() {
		if (isOverloadedOrVenting() || currFlux <= 0) return;
		venting = true;
		if (ship.getShield() != null) ship.getShield().toggleOff();
	}

	public float getTimeToVent() {
		// For example, 1000 flux at dissipation 100, mult 2 and vent mult 1 takes 1000 / 200 = 5
		// seconds; the floor of 1 keeps a zero rate from dividing by zero.
		return currFlux / Math.max(1f, getDissipationRate() * VENT_RATE_MULT * ship.getMutableStats().getVentRateMult().getModifiedValue());
	}

	public void advance(float amount) {
		if (isOverloaded()) {
			overloadTime -= amount;
			if (overloadTime <= 0) overloadTime = 0;
			// an overloaded ship dissipates at half rate
			dissipate(getDissipationRate() * 0.5f * amount, true);
			return;
		}
		if (venting) {
			// Venting ignores the shield and the per-frame flags, and clears hard flux along with
			// soft flux.
			dissipate(getDissipationRate() * VENT_RATE_MULT * ship.getMutableStats().getVentRateMult().getModifiedValue() * amount, true);
			if (currFlux <= 0) venting = false;
			return;
		}
		boolean shieldUp = ship.getShield() != null && ship.getShield().isOn();
		// Hard flux goes only when the shield is down and no caller blocked it this frame.
		if (canDissipate) dissipate(getDissipationRate() * amount, !shieldUp && canDissipateHard);
		// Resetting here makes each flag last one frame, so a caller must set it again before
		// every advance.
		canDissipate = true;
		canDissipateHard = true;
	}

	private void dissipate(float amount, boolean hardToo) {
		float soft = currFlux - hardFlux;
		// Soft flux goes first: with 500 flux, 300 of it hard, and 250 to dissipate, 200 soft
		// goes, then 50 hard if allowed, leaving 250 flux that is all hard.
		float fromSoft = Math.min(soft, amount);
		currFlux -= fromSoft;
		amount -= fromSoft;
		if (hardToo && amount > 0) {
			float fromHard = Math.min(hardFlux, amount);
			hardFlux -= fromHard;
			currFlux -= fromHard;
		}
		if (currFlux < 0) currFlux = 0;
	}

	public float getOverloadTimeRemaining() {
		return overloadTime;
	}
}
