/*
 * A map entity defined by a custom spec, with its plugin and type name.
 */
package com.fs.starfarer.api.campaign;

public interface CustomCampaignEntityAPI extends SectorEntityToken {
	CustomEntitySpecAPI getCustomEntitySpec();
	CustomCampaignEntityPlugin getCustomPlugin();
	String getCustomEntityType();
}
