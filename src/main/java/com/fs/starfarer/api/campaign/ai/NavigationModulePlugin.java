/*
 * Navigation is advanced in days, given a destination, and told which entities or points to avoid
 * and for how long; the resulting move point comes from getClickToMoveLocation.
 */
package com.fs.starfarer.api.campaign.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.LocationAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;

/**
 * Steers the fleet to its destination, around the entities and places it avoids. Each avoided
 * one has an inner radius, never entered, and an outer radius where the push away starts.
 */
public interface NavigationModulePlugin {
	void advance(float days);
	void setDestination(Vector2f destination);
	/** Where the fleet moves this frame: the destination, pushed away from what it avoids. */
	Vector2f getClickToMoveLocation();
	void avoidEntity(SectorEntityToken entity, float minRange, float maxRange, float duration);
	/**
	 * The same avoidance around a point, scoped to one location.
	 */
	void avoidLocation(LocationAPI location, Vector2f loc, float minRange, float maxRange, float duration);
	/**
	 * Ends avoidance of the entity at once, unlike the timed doNotAvoid.
	 */
	void unavoidEntity(SectorEntityToken entity);
	/** The entity is not avoided for the time given. */
	void doNotAvoid(SectorEntityToken entity, float duration);
}
