package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

/**
 * Anything on the campaign map.
 */
public interface SectorEntityToken {

	public static enum VisibilityLevel {
		NONE,
		SENSOR_CONTACT,
		COMPOSITION_DETAILS,
		COMPOSITION_AND_FACTION_DETAILS
	}

	String getId();
	String getName();
	Vector2f getLocation();
	Vector2f getVelocity();
	float getFacing();
	float getRadius();
	LocationAPI getContainingLocation();
	FactionAPI getFaction();
	boolean hasTag(String tag);
}
