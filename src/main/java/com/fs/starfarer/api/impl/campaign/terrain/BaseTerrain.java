/*
 * Models terrain as a band around a related entity, with fixed inner and outer radii and a set of
 * AI flags. Containment uses only the outer radius, measured from the entity's current location.
 * The effect-radius queries return the same values whatever point they are asked from.
 */
package com.fs.starfarer.api.impl.campaign.terrain;

import java.util.EnumSet;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.TerrainAIFlags;

/**
 * A round terrain around an entity, between an inner and an outer radius, with its AI flags.
 */
public class BaseTerrain implements CampaignTerrainPlugin {

	protected final SectorEntityToken relatedEntity;
	protected final float innerRadius;
	protected final float outerRadius;
	protected final EnumSet<TerrainAIFlags> flags;

	public BaseTerrain(SectorEntityToken relatedEntity, float innerRadius, float outerRadius, EnumSet<TerrainAIFlags> flags) {
		this.relatedEntity = relatedEntity;
		this.innerRadius = innerRadius;
		this.outerRadius = outerRadius;
		this.flags = flags;
	}

	public SectorEntityToken getRelatedEntity() {
		return relatedEntity;
	}

	public boolean hasAIFlag(Object flag) {
		return flags.contains(flag);
	}

	/**
	 * The fleet is ignored, so every fleet sees the same flags.
	 */
	public boolean hasAIFlag(Object flag, CampaignFleetAPI fleet) {
		return hasAIFlag(flag);
	}

	public boolean containsEntity(SectorEntityToken other) {
		// An entity in another location never counts, even at the same coordinates.
		return other.getContainingLocation() == relatedEntity.getContainingLocation() &&
				containsPoint(other.getLocation(), other.getRadius());
	}

	public boolean containsPoint(Vector2f point, float radius) {
		// A strict overlap test. A point at distance 120 with radius 20 is inside when the outer
		// radius is 101 or more, but not at 100. The inner radius plays no part.
		return Vector2f.sub(point, relatedEntity.getLocation(), null).length() < outerRadius + radius;
	}

	public float getMaxEffectRadius(Vector2f locFrom) {
		return outerRadius;
	}

	public float getMinEffectRadius(Vector2f locFrom) {
		return innerRadius;
	}

	public float getOptimalEffectRadius(Vector2f locFrom) {
		// The middle of the band: inner 300 and outer 500 give 400.
		return (innerRadius + outerRadius) / 2f;
	}
}
