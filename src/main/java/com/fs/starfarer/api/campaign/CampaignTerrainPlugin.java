/*
 * Answers questions about a terrain's extent and which AI flags it raises.
 */
package com.fs.starfarer.api.campaign;

import org.lwjgl.util.vector.Vector2f;

/** A terrain's extent and its flags for the fleet AI. */
public interface CampaignTerrainPlugin {
	boolean hasAIFlag(Object flag);
	/**
	 * The same flag question for one fleet, so the answer can differ between fleets.
	 */
	boolean hasAIFlag(Object flag, CampaignFleetAPI fleet);
	boolean containsEntity(SectorEntityToken other);
	boolean containsPoint(Vector2f point, float radius);
	float getMaxEffectRadius(Vector2f locFrom);
	float getMinEffectRadius(Vector2f locFrom);
	float getOptimalEffectRadius(Vector2f locFrom);
}
