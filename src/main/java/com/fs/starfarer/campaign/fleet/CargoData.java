/*
 * Holds commodity quantities in a map keyed by id, together with credits and an optional FleetData
 * of mothballed ships. Capacity is not stored: getMaxCapacity and getMaxPersonnel add up the
 * per-hull figures of whatever FleetData setFleetData last linked, and they return 0 until one is
 * linked. LogisticsModule draws supplies from here through removeCommodity.
 */
package com.fs.starfarer.campaign.fleet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fs.starfarer.api.util.MutableValue;

/**
 * What a fleet or an entity carries: commodities by id, and its mothballed ships.
 */
public class CargoData {

	public static final String SUPPLIES = "supplies";
	public static final String CREW = "crew";
	public static final String MARINES = "marines";

	private final boolean unlimitedStacks;
	/**
	 * Only positive totals are kept, so a missing id and one that ran out both read as 0.
	 */
	private final Map<String, Float> commodities = new LinkedHashMap<String, Float>();
	private FleetData mothballedShips = null;
	private FleetData fleetData = null;
	private final MutableValue credits = new MutableValue();

	public CargoData(boolean unlimitedStacks) {
		this.unlimitedStacks = unlimitedStacks;
	}

	public boolean isUnlimitedStacks() {
		return unlimitedStacks;
	}

	/** Gives the cargo a place for mothballed ships of the faction. */
	public void initMothballedShips(String factionId) {
		// Creates the holder only once, and later calls keep the ships already in it.
		if (mothballedShips == null) mothballedShips = new FleetData();
	}

	public FleetData getMothballedShips() {
		return mothballedShips;
	}

	public MutableValue getCredits() {
		return credits;
	}

	public float getCommodityQuantity(String id) {
		return commodities.getOrDefault(id, 0f);
	}

	public float getFuel() {
		return getCommodityQuantity("fuel");
	}

	/**
	 * A total of zero or below removes the entry instead of going negative. For example, holding 5
	 * supplies and removing 8 leaves no entry, which reads as 0.
	 */
	public void addCommodity(String id, float quantity) {
		float total = getCommodityQuantity(id) + quantity;
		if (total <= 0) commodities.remove(id);
		else commodities.put(id, total);
	}

	public void removeCommodity(String id, float quantity) {
		addCommodity(id, -quantity);
	}

	public List<String> getCommodityIds() {
		return new ArrayList<String>(commodities.keySet());
	}

	public float getSupplies() {
		return getCommodityQuantity(SUPPLIES);
	}

	public float getTotalCrew() {
		return getCommodityQuantity(CREW);
	}

	public float getMarines() {
		return getCommodityQuantity(MARINES);
	}

	/** The ships whose holds and quarters this cargo fills. */
	public void setFleetData(FleetData fleetData) {
		this.fleetData = fleetData;
	}

	/** The cargo capacity of the fleet's ships. */
	public float getMaxCapacity() {
		float total = 0f;
		// A frigate and a cruiser give 30 + 150 = 180.
		if (fleetData != null) for (FleetMember m : fleetData.getMembers()) total += LogisticsModule.getCargoCapacity(m);
		return total;
	}

	/** How many crew and marines the fleet's ships have room for. */
	public float getMaxPersonnel() {
		float total = 0f;
		if (fleetData != null) for (FleetMember m : fleetData.getMembers()) total += LogisticsModule.getPersonnelCapacity(m);
		return total;
	}

	public boolean isEmpty() {
		// Credits are not counted.
		return commodities.isEmpty() && (mothballedShips == null || mothballedShips.getNumMembers() == 0);
	}
}
