/*
 * A sector entity that also reports a light colour, which CampaignPlanet sets from a star's own
 * colour.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.SectorEntityToken;

/**
 * An entity of the campaign engine: what BaseCampaignEntity is, as its light source and other
 * entities name it.
 */
public interface CampaignEntity extends SectorEntityToken {
	java.awt.Color getLightColor();
}
