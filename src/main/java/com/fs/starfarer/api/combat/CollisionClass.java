/*
 * Enumeration of collision categories: none, projectiles, missiles, rays, fighters, ships and
 * asteroids.
 */
package com.fs.starfarer.api.combat;

public enum CollisionClass {
	NONE,
	PROJECTILE_FF,
	PROJECTILE_NO_FF,
	PROJECTILE_FIGHTER,
	MISSILE_FF,
	MISSILE_NO_FF,
	RAY,
	RAY_FIGHTER,
	FIGHTER,
	SHIP,
	ASTEROID,
}
