package com.fs.starfarer.api.campaign;

public interface CampaignFleetAPI extends SectorEntityToken {
	SectorEntityToken getInteractionTarget();
	boolean isPlayerFleet();
	boolean isAlive();
}
