package com.fs.starfarer.api.campaign;

public interface SectorAPI {
	CampaignFleetAPI getPlayerFleet();
	FactionAPI getFaction(String id);
	LocationAPI getCurrentLocation();
	CampaignClockAPI getClock();
	/** A ring on the map around the entity, of a type such as "danger". */
	void addPing(SectorEntityToken entity, String pingType);
}
