/*
 * Identifies a location and lists its fleets; isHyperspaceMode tells hyperspace apart from a star
 * system.
 */
package com.fs.starfarer.api.campaign;

import java.util.List;

/**
 * A place on the campaign map: a star system or hyperspace.
 */
public interface LocationAPI {
	String getId();
	String getName();
	boolean isHyperspaceMode();
	List<CampaignFleetAPI> getFleets();
}
