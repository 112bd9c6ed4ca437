/*
 * Gives the sector's markets as a copy of the list.
 */
package com.fs.starfarer.api.campaign.econ;

import java.util.List;

/** The sector's markets. */
public interface EconomyAPI {
	List<MarketAPI> getMarketsCopy();
}
