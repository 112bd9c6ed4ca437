package com.fs.starfarer.api.campaign;

public interface SectorAPI {
	CampaignFleetAPI getPlayerFleet();
	FactionAPI getFaction(String id);
	LocationAPI getCurrentLocation();
}
