/*
 * Moves a point toward a destination each frame, keeping its location and velocity between calls.
 * advance works out a wanted velocity, either the override or a speed toward the destination plus
 * the destination's own velocity. It then turns the current velocity toward the wanted one within
 * the per-step limit and integrates the location with the new velocity. The getters return the
 * live vectors, so writing to them moves or pushes the point directly.
 */
package com.fs.starfarer.campaign.fleet;

import org.lwjgl.util.vector.Vector2f;

/**
 * Moves a point smoothly toward a destination: at maxSpeed when a second or more away, slowing to
 * minSpeed as it closes in, and changing velocity by at most twice maxSpeed per second.
 */
public class SmoothMovementModule {

	private final float minSpeed;
	private final float maxSpeed;
	private final Vector2f location = new Vector2f();
	private final Vector2f velocity = new Vector2f();

	public SmoothMovementModule(float minSpeed, float maxSpeed) {
		this.minSpeed = minSpeed;
		this.maxSpeed = maxSpeed;
	}

	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	/**
	 * Steers toward dest, which itself moves with refVel; overrideVelocity, when not null, is taken
	 * as the velocity wanted instead.
	 */
	public void advance(Vector2f overrideVelocity, Vector2f dest, Vector2f refVel, float amount) {
		// A zero or negative time step changes nothing.
		if (amount <= 0) return;
		Vector2f desired = new Vector2f();
		if (overrideVelocity != null) {
			desired.set(overrideVelocity);
		} else {
			Vector2f toDest = Vector2f.sub(dest, location, null);
			float dist = toDest.length();
			if (dist > 0) {
				// dist / maxSpeed is the time needed at full speed, so the speed eases down only
				// inside one second of travel. With minSpeed 10, maxSpeed 100 and dist 50, the
				// speed is 10 + 90·0.5 = 55.
				float speed = minSpeed + (maxSpeed - minSpeed) * Math.min(1f, dist / Math.max(maxSpeed, 1f));
				// This cap keeps one step from carrying past the destination. With dist 0.5 and
				// amount 0.1, the cap is 5, so the eased speed of 10.45 drops to 5.
				speed = Math.min(speed, dist / amount);
				toDest.scale(speed / dist);
				desired.set(toDest);
			}
			// Adding the destination's velocity lets the point keep pace with a moving target. At
			// dist 0, the wanted velocity is refVel alone.
			Vector2f.add(desired, refVel, desired);
		}
		Vector2f dv = Vector2f.sub(desired, velocity, null);
		// With maxSpeed 100 and a step of 0.1 s, the velocity changes by at most 20 in any
		// direction.
		float maxDv = maxSpeed * 2f * amount;
		if (dv.length() > maxDv) dv.scale(maxDv / dv.length());
		Vector2f.add(velocity, dv, velocity);
		location.x += velocity.x * amount;
		location.y += velocity.y * amount;
	}
}
