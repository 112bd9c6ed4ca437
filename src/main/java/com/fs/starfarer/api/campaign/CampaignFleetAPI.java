/*
 * A fleet on the campaign map: its ships, speed, points, AI, current battle and interaction
 * target, plus its station and hyperspace-transition states.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI;
import com.fs.starfarer.api.fleet.FleetDataAPI;

public interface CampaignFleetAPI extends SectorEntityToken {
	SectorEntityToken getInteractionTarget();
	boolean isPlayerFleet();
	boolean isAlive();
	FleetDataAPI getFleetData();
	float getFleetPoints();
	float getTravelSpeed();
	CampaignFleetAIAPI getAI();
	BattleAPI getBattle();
	boolean isStationMode();
	boolean isInHyperspaceTransition();
}
