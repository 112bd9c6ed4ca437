package com.fs.starfarer.api.campaign;

public interface StarSystemAPI extends LocationAPI {
	/** The entity in hyperspace that stands for the system. */
	SectorEntityToken getHyperspaceAnchor();
	SectorEntityToken getCenter();
}
