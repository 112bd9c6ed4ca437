/*
 * A star system as a location, with its centre, star, hyperspace anchor and terrain.
 */
package com.fs.starfarer.api.campaign;

import java.util.List;

public interface StarSystemAPI extends LocationAPI {
	/** The entity in hyperspace that stands for the system. */
	SectorEntityToken getHyperspaceAnchor();
	SectorEntityToken getCenter();
	/** The system's main star. */
	SectorEntityToken getStar();
	List<CampaignTerrainAPI> getTerrainCopy();
}
