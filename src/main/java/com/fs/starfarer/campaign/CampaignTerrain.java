/*
 * A campaign entity that only carries the CampaignTerrainPlugin it was built with, and getPlugin
 * hands that plugin back.
 */
package com.fs.starfarer.campaign;

import com.fs.starfarer.api.campaign.CampaignTerrainAPI;
import com.fs.starfarer.api.campaign.CampaignTerrainPlugin;

/** A terrain on the map, at the place of the entity its plugin is tied to. */
public class CampaignTerrain extends BaseCampaignEntity implements CampaignTerrainAPI {

	private final CampaignTerrainPlugin plugin;

	public CampaignTerrain(String id, CampaignTerrainPlugin plugin) {
		super(id);
		this.plugin = plugin;
	}

	public CampaignTerrainPlugin getPlugin() {
		return plugin;
	}
}
