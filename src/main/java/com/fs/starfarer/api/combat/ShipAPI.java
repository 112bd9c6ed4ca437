/*
 * Interface for a ship's combat state: motion and facing, size class, owner, hull points, flux
 * level and stats. It redeclares the CombatEntityAPI getters it inherits.
 */
package com.fs.starfarer.api.combat;

import org.lwjgl.util.vector.Vector2f;

/**
 * A ship in combat, as the plugins and the AI see it.
 */
public interface ShipAPI extends CombatEntityAPI {

	/** Ordinals run from the smallest to the largest. */
	public static enum HullSize {
		DEFAULT,
		FIGHTER,
		FRIGATE,
		DESTROYER,
		CRUISER,
		CAPITAL_SHIP
	}

	Vector2f getLocation();
	Vector2f getVelocity();
	float getFacing();
	void setFacing(float facing);
	float getAngularVelocity();
	float getCollisionRadius();
	/**
	 * Compare sizes by ordinal, for example FRIGATE.ordinal() is less than CRUISER.ordinal().
	 */
	HullSize getHullSize();
	int getOwner();
	float getHitpoints();
	float getMaxHitpoints();
	float getFluxLevel();
	MutableShipStatsAPI getMutableStats();
	boolean isAlive();
}
