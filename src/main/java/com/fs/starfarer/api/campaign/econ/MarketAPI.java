/*
 * A market's main entity on the map and a copy of its commodity list.
 */
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

import com.fs.starfarer.api.campaign.SectorEntityToken;

/** A market of the economy, at the entity it is on. */
public interface MarketAPI {
	SectorEntityToken getPrimaryEntity();
	List<CommodityOnMarketAPI> getCommoditiesCopy();
}
