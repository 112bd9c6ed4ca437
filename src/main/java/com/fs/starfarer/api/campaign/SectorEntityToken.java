/*
 * The common view of every campaign map entity: identity, position, motion, size, faction, tags,
 * memory and visibility to others.
 */
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

/**
 * Anything on the campaign map.
 */
public interface SectorEntityToken {

	/**
	 * Ordered from nothing seen up to full composition and faction details.
	 */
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
	/**
	 * The entity's memory as held, without a refresh first.
	 */
	MemoryAPI getMemoryWithoutUpdate();
	boolean isAlive();
	boolean isPlayerFleet();
	/** Whether the entity can be told apart: fleets with their transponder off cannot. */
	boolean isTransponderOn();
	/** How much the fleet sees of this entity. */
	VisibilityLevel getVisibilityLevelTo(SectorEntityToken other);
}
