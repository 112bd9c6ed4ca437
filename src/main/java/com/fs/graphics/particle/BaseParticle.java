/*
 * Holds the base state of a particle: position, velocity, angle, spin, age and lifetime fields
 * that subclasses read and change in their own advance and render. The class itself only stores
 * these values. The done flag is what a group checks to drop the particle.
 */
package com.fs.graphics.particle;

/**
 * A particle at a position, advanced and drawn by its group.
 */
public abstract class BaseParticle {

	protected float x;
	protected float y;
	private boolean done = false;
	/**
	 * Stored by setVel but never applied here, so any movement comes from the subclass's advance.
	 */
	protected float vx;
	protected float vy;
	protected float angle;
	protected float rotationSpeed;
	/**
	 * Starts at 0, with maxAge at 1 second; rampUpPeriod defaults to 0, which means no fade-in.
	 */
	protected float age;
	protected float maxAge = 1f;
	protected float rampUpPeriod;

	public BaseParticle(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public abstract void advance(float amount);

	/** Draws the particle offset by the group's position. */
	public abstract void render(float offsetX, float offsetY);

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public boolean isDone() {
		return done;
	}

	public void setDone() {
		done = true;
	}

	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setVel(float vx, float vy) {
		this.vx = vx;
		this.vy = vy;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	/** Degrees per second. */
	public void setRotationSpeed(float rotationSpeed) {
		this.rotationSpeed = rotationSpeed;
	}

	/** Seconds it lives. */
	public void setMaxAge(float maxAge) {
		this.maxAge = maxAge;
	}

	/** The share of its life it takes to fade in. */
	public void setRampUpPeriod(float rampUpPeriod) {
		this.rampUpPeriod = rampUpPeriod;
	}
}
