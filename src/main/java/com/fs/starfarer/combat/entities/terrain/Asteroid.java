/*
 * A fixed-radius drifting body seen as a CombatEntity. Location and velocity are copied in at
 * construction and then returned as the same stored vectors, so changes made by callers persist.
 * It never reports removal and always has the ASTEROID collision class.
 */
package com.fs.starfarer.combat.entities.terrain;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.entity.CombatEntity;

/**
 * A drifting asteroid, as far as a ship's navigator steers clear of it.
 */
public class Asteroid implements CombatEntity {

	private final Vector2f location = new Vector2f();
	private final Vector2f velocity = new Vector2f();
	private final float collisionRadius;

	public Asteroid(Vector2f location, Vector2f velocity, float collisionRadius) {
		this.location.set(location);
		this.velocity.set(velocity);
		this.collisionRadius = collisionRadius;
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

	/** Asteroids belong to no side. */
	public int getOwner() {
		// A fixed value, shared by Planet.
		return 100;
	}

	public float getFacing() {
		return 0f;
	}

	public boolean wasRemoved() {
		return false;
	}

	public CollisionClass getCollisionClass() {
		return CollisionClass.ASTEROID;
	}
}
