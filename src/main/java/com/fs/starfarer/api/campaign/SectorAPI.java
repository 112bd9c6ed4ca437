/*
 * The campaign sector: clock, economy, factions by id, the player's fleet and faction, the current
 * location, and map pings.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.campaign.econ.EconomyAPI;

public interface SectorAPI {
	CampaignClockAPI getClock();
	EconomyAPI getEconomy();
	FactionAPI getPlayerFaction();
	CampaignFleetAPI getPlayerFleet();
	FactionAPI getFaction(String id);
	LocationAPI getCurrentLocation();
	/** A ring on the map around the entity, of a type such as "danger". */
	void addPing(SectorEntityToken entity, String pingType);
}
