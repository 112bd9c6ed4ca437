package com.fs.starfarer.combat.entity;

import org.lwjgl.util.vector.Vector2f;

/**
 * Something on the combat field that moves and can be run into: ships, missiles, asteroids,
 * planets.
 */
public interface CombatEntity {
	Vector2f getLocation();
	Vector2f getVelocity();
	float getCollisionRadius();
	int getOwner();
}
