/*
 * Interface for the position, velocity, facing, collision radius and owning side that combat code
 * reads from a moving entity; ShipAPI extends it.
 */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

/**
 * Something on the combat field that moves: a ship or a missile, as plugins and the AI see it.
 */
public interface CombatEntityAPI {
	Vector2f getLocation();
	Vector2f getVelocity();
	float getFacing();
	float getCollisionRadius();
	int getOwner();
}
