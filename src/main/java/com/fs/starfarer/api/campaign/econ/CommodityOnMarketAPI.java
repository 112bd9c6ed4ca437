/*
 * A commodity's id, name, icon, quantity and the market it belongs to.
 */
package com.fs.starfarer.api.campaign.econ;

/** A commodity as a market holds it. */
public interface CommodityOnMarketAPI {
	String getId();
	String getName();
	/** The path of its icon. */
	String getIconPath();
	float getQuantity();
	MarketAPI getMarket();
}
