package com.fs.starfarer.combat;

/**
 * Collisions between combat entities; ships here pass their collisions to no one yet.
 */
public class CollisionManager {

	/** One collision, as its listeners hear of it. */
	public static class Collision {
	}
}
