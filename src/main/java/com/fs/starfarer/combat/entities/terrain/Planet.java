/*
 * A stationary planet or star as a CombatEntity. It exposes its radius and two flags, star and
 * background planet, for callers to read. It reports no collision class, never reports removal,
 * and gives a fresh zero velocity on each call.
 */
package com.fs.starfarer.combat.entities.terrain;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.combat.entity.CombatEntity;

/**
 * A planet or star on the combat field, as far as a ship's navigator steers clear of it: only a
 * star in the battle (not one drawn in the background) is avoided.
 */
public class Planet implements CombatEntity {

	private final Vector2f location = new Vector2f();
	private final float radius;
	private final boolean star;
	private final boolean backgroundPlanet;

	public Planet(Vector2f location, float radius, boolean star, boolean backgroundPlanet) {
		this.location.set(location);
		this.radius = radius;
		this.star = star;
		this.backgroundPlanet = backgroundPlanet;
	}

	public Vector2f getLocation() {
		return location;
	}

	public Vector2f getVelocity() {
		// A new vector each call, so writing to it never moves the planet.
		return new Vector2f();
	}

	public float getCollisionRadius() {
		return radius;
	}

	public int getOwner() {
		// The same owner value as Asteroid.
		return 100;
	}

	public boolean isStar() {
		return star;
	}

	public boolean isBackgroundPlanet() {
		return backgroundPlanet;
	}

	public float getFacing() {
		return 0f;
	}

	public boolean wasRemoved() {
		return false;
	}

	/** Planets are terrain: no class collides with them. */
	public CollisionClass getCollisionClass() {
		return null;
	}
}
