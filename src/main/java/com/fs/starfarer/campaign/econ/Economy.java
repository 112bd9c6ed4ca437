/*
 * Keeps the sector's markets in the order they were added. getMarketsCopy hands out a new list, so
 * callers can walk it while markets are added, though the markets themselves are shared.
 */
package com.fs.starfarer.campaign.econ;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.campaign.econ.EconomyAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;

/** The sector's markets. */
public class Economy implements EconomyAPI {

	private final List<MarketAPI> markets = new ArrayList<MarketAPI>();

	public void addMarket(MarketAPI market) {
		markets.add(market);
	}

	public List<MarketAPI> getMarketsCopy() {
		return new ArrayList<MarketAPI>(markets);
	}
}
