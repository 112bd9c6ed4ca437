/*
 * A map entity whose behaviour lives in its terrain plugin.
 */
package com.fs.starfarer.api.campaign;

/** A terrain on the campaign map; its plugin gives its effect and extent. */
public interface CampaignTerrainAPI extends SectorEntityToken {
	CampaignTerrainPlugin getPlugin();
}
