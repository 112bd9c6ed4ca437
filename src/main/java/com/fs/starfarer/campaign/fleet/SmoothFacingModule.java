/*
 * Turns a facing toward a target angle, one frame at a time, without overshooting. advance
 * compares the signed angle gap with the fastest rate from which the turn can still stop in that
 * gap. It moves the turn rate toward that rate by at most the turn acceleration per second, then
 * applies the rate. facing and turnRate carry over between calls, and setFacing resets both.
 */
package com.fs.starfarer.campaign.fleet;

import com.fs.starfarer.prototype.Utils;

/**
 * Turns a facing toward a desired one: the turn rate speeds up by the turn acceleration, is
 * capped at the maximum turn rate, and slows in time to stop on the desired facing.
 */
public class SmoothFacingModule {

	private float turnAcceleration;
	private float maxTurnRate;
	private float facing = 0f;
	private float turnRate = 0f;

	public SmoothFacingModule(float turnAcceleration, float maxTurnRate) {
		this.turnAcceleration = turnAcceleration;
		this.maxTurnRate = maxTurnRate;
	}

	public float getFacing() {
		return facing;
	}

	/** Sets the facing at once; the turn stops. */
	public void setFacing(float facing) {
		this.facing = facing;
		turnRate = 0f;
	}

	public void setMaxTurnRate(float maxTurnRate) {
		this.maxTurnRate = maxTurnRate;
	}

	public void setTurnAcceleration(float turnAcceleration) {
		this.turnAcceleration = turnAcceleration;
	}

	public void advance(float desiredFacing, float amount) {
		// A zero or negative time step changes nothing.
		if (amount <= 0) return;
		float diff = Utils.signedAngleDiff(facing, desiredFacing);
		// the fastest rate from which the turn can still stop on the desired facing
		float desiredRate = Math.signum(diff) * Math.min(maxTurnRate, (float) Math.sqrt(2f * turnAcceleration * Math.abs(diff)));
		// Stopping from rate v needs a gap of v²/2a, so the rate is held to sqrt(2a·|gap|). With a
		// = 90, a gap of 20 and a maximum of 120, that is sqrt(3600) = 60, and a step of 0.1 s
		// then changes the rate by at most 9.
		float dr = desiredRate - turnRate;
		float maxDr = turnAcceleration * amount;
		turnRate += Math.max(-maxDr, Math.min(maxDr, dr));
		float step = turnRate * amount;
		// A step that reaches or passes the target in the turn's direction lands exactly on the
		// target and zeroes the rate, so the facing never swings past it and back.
		if (Math.abs(step) >= Math.abs(diff) && Math.signum(step) == Math.signum(diff)) {
			facing = Utils.normalizeDegrees(desiredFacing);
			turnRate = 0f;
		} else {
			facing = Utils.normalizeDegrees(facing + step);
		}
	}
}
