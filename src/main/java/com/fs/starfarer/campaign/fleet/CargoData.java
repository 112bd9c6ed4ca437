package com.fs.starfarer.campaign.fleet;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a fleet or an entity carries: commodities by id, and its mothballed ships.
 */
public class CargoData {

	private final boolean unlimitedStacks;
	private final Map<String, Float> commodities = new LinkedHashMap<String, Float>();
	private FleetData mothballedShips = null;

	public CargoData(boolean unlimitedStacks) {
		this.unlimitedStacks = unlimitedStacks;
	}

	public boolean isUnlimitedStacks() {
		return unlimitedStacks;
	}

	/** Gives the cargo a place for mothballed ships of the faction. */
	public void initMothballedShips(String factionId) {
		if (mothballedShips == null) mothballedShips = new FleetData();
	}

	public FleetData getMothballedShips() {
		return mothballedShips;
	}

	public float getCommodityQuantity(String id) {
		return commodities.getOrDefault(id, 0f);
	}

	public float getFuel() {
		return getCommodityQuantity("fuel");
	}

	public void addCommodity(String id, float quantity) {
		float total = getCommodityQuantity(id) + quantity;
		if (total <= 0) commodities.remove(id);
		else commodities.put(id, total);
	}

	public void removeCommodity(String id, float quantity) {
		addCommodity(id, -quantity);
	}

	public boolean isEmpty() {
		return commodities.isEmpty() && (mothballedShips == null || mothballedShips.getNumMembers() == 0);
	}
}
