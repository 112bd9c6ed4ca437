package com.fs.starfarer.combat.entities;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.entity.CombatEntity;

/**
 * A missile in flight, as far as a ship's navigator steers clear of it: where it is, how fast it
 * flies and how big it is.
 */
public class Missile implements CombatEntity {

	private final Vector2f location = new Vector2f();
	private final Vector2f velocity = new Vector2f();
	private final float collisionRadius;
	private final int owner;

	public Missile(Vector2f location, Vector2f velocity, float collisionRadius, int owner) {
		this.location.set(location);
		this.velocity.set(velocity);
		this.collisionRadius = collisionRadius;
		this.owner = owner;
	}

	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		return velocity;
	}

	public float getCollisionRadius() {
		return collisionRadius;
	}

	public int getOwner() {
		return owner;
	}
}
