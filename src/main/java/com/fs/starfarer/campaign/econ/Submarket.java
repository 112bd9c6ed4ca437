/*
 * Names a submarket of a market and holds its ships in a cargo whose mothballed ships are set up
 * at construction. The submarket plugin decides which transfers are allowed. The Plugin here
 * allows every transfer and varies only whether transfers are free.
 */
package com.fs.starfarer.campaign.econ;

import com.fs.starfarer.api.campaign.SubmarketPlugin;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Highlights;
import com.fs.starfarer.campaign.fleet.CargoData;

/** A part of a market, such as its open market or the player's storage, with the ships it holds. */
public class Submarket {

	/** Every ship may change hands; storage transfers are free. */
	public static class Plugin implements SubmarketPlugin {
		/**
		 * Passed in, so the same class serves both free and paid transfers.
		 */
		private final boolean free;

		public Plugin(boolean free) {
			this.free = free;
		}

		public boolean isIllegalOnSubmarket(FleetMemberAPI member, TransferAction action) {
			// No transfer is ever refused, so the text and highlight methods have nothing to
			// report and return null.
			return false;
		}

		public String getIllegalTransferText(FleetMemberAPI member, TransferAction action) {
			return null;
		}

		public Highlights getIllegalTransferTextHighlights(FleetMemberAPI member, TransferAction action) {
			return null;
		}

		public boolean isFreeTransfer() {
			return free;
		}
	}

	private final String id;
	private final String name;
	private final MarketAPI market;
	private final SubmarketPlugin plugin;
	private final CargoData cargo = new CargoData(true);

	public Submarket(String id, String name, MarketAPI market, SubmarketPlugin plugin) {
		this.id = id;
		this.name = name;
		this.market = market;
		this.plugin = plugin;
		// Done in the constructor, so the cargo is set up before any caller reaches it.
		cargo.initMothballedShips(null);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public MarketAPI getMarket() {
		return market;
	}

	public SubmarketPlugin getPlugin() {
		return plugin;
	}

	/** Its ships are the cargo's mothballed ships. */
	public CargoData getCargo() {
		return cargo;
	}
}
