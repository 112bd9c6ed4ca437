/*
 * Represents a market attached to one primary entity, holding commodity stocks and submarkets.
 * addCommodity looks the id up in the commodities table to fill in the name and icon, and fails
 * with IOException if the id is absent. Commodity is an inner class, so each stock points back to
 * the market that created it. Commodities are handed out as a copied list, submarkets as the live
 * list.
 */
package com.fs.starfarer.campaign.econ;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.econ.CommodityOnMarketAPI;
import com.fs.starfarer.api.campaign.econ.MarketAPI;
import com.fs.starfarer.loading.LoadingUtils;

/**
 * A market on a planet or station: the commodities it holds (names and icons from
 * data/campaign/commodities.csv) and its submarkets.
 */
public class Market implements MarketAPI {

	public static final String COMMODITIES_PATH = "data/campaign/commodities.csv";

	/** A commodity's stock in the market. */
	public class Commodity implements CommodityOnMarketAPI {
		private final String id;
		private final String name;
		private final String iconPath;
		private float quantity;

		/**
		 * Package-private, so stocks are created through addCommodity.
		 */
		Commodity(String id, String name, String iconPath, float quantity) {
			this.id = id;
			this.name = name;
			this.iconPath = iconPath;
			this.quantity = quantity;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getIconPath() {
			return iconPath;
		}

		public float getQuantity() {
			return quantity;
		}

		public MarketAPI getMarket() {
			return Market.this;
		}
	}

	private final SectorEntityToken primaryEntity;
	private final List<CommodityOnMarketAPI> commodities = new ArrayList<CommodityOnMarketAPI>();
	private final List<Submarket> submarkets = new ArrayList<Submarket>();

	public Market(SectorEntityToken primaryEntity) {
		this.primaryEntity = primaryEntity;
	}

	public SectorEntityToken getPrimaryEntity() {
		return primaryEntity;
	}

	/** Stocks the commodity of that id in commodities.csv. */
	public void addCommodity(String id, float quantity) throws IOException {
		// LoadingUtils loads the table on every call.
		JSONArray rows = LoadingUtils.loadCsv("id", COMMODITIES_PATH);
		for (int i = 0; i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// The first row with a matching id wins, and adding the same id twice gives two
			// separate stocks.
			if (row.getString("id").equals(id)) {
				commodities.add(new Commodity(id, row.getString("name"), row.getString("icon"), quantity));
				return;
			}
		}
		// Reached only when no row has the id; nothing is added.
		throw new IOException("Commodity [" + id + "] not found in " + COMMODITIES_PATH);
	}

	public List<CommodityOnMarketAPI> getCommoditiesCopy() {
		return new ArrayList<CommodityOnMarketAPI>(commodities);
	}

	public void addSubmarket(Submarket submarket) {
		submarkets.add(submarket);
	}

	public List<Submarket> getSubmarkets() {
		// Returns the live list, unlike getCommoditiesCopy.
		return submarkets;
	}

	public Submarket getSubmarket(String id) {
		// Returns the first submarket with that id, or null.
		for (Submarket s : submarkets) if (s.getId().equals(id)) return s;
		return null;
	}
}
