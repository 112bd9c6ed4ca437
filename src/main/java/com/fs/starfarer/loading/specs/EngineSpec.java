/*
 * Holds a hull's five movement limits, all given at construction and read back unchanged.
 */
package com.fs.starfarer.loading.specs;


/**
 * How a hull turns, speeds up and slows down.
 */
public class EngineSpec {

	private float turnAcceleration;
	private float maxTurnRate;
	private float acceleration;
	private float deceleration;
	private float maxSpeed;

	/**
	 * All five parameters are floats, so two swapped arguments still compile; keep to this order.
	 */
	public EngineSpec(float turnAcceleration, float maxTurnRate, float acceleration, float deceleration, float maxSpeed) {
		this.turnAcceleration = turnAcceleration;
		this.maxTurnRate = maxTurnRate;
		this.acceleration = acceleration;
		this.deceleration = deceleration;
		this.maxSpeed = maxSpeed;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	/**
	 * Max speed is the only value here that can change after construction.
	 */
	public void setMaxSpeed(float maxSpeed) {
		this.maxSpeed = maxSpeed;
	}

	public float getTurnAcceleration() {
		return turnAcceleration;
	}

	public float getMaxTurnRate() {
		return maxTurnRate;
	}

	public float getAcceleration() {
		return acceleration;
	}

	public float getDeceleration() {
		return deceleration;
	}
}
