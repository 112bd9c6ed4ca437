/*
 * Builds a variant from its JSON. It looks up the hull in SpecStore, then keeps the fitted
 * weapons, hull mods and weapon groups. Weapon specs are fetched on demand through SpecCache by
 * the fitted weapon id. Because the hull is looked up in the constructor, hull specs are expected
 * in SpecStore before any variant is built.
 */
package com.fs.starfarer.loading.specs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.loading.SpecCache;
import com.fs.starfarer.loading.SpecStore;

/**
 * A variant from data/variants/*.variant: a hull with its name and fit.
 */
public class HullVariantSpec {

	private final String variantId;
	private final String displayName;
	private final ShipHullSpec hullSpec;
	private final Map<String, String> weapons = new LinkedHashMap<String, String>();
	private final List<List<String>> weaponGroups = new ArrayList<List<String>>();
	private final List<String> hullMods = new ArrayList<String>();

	public HullVariantSpec(JSONObject json) {
		variantId = json.getString("variantId");
		displayName = json.getString("displayName");
		hullSpec = SpecStore.getSpec(ShipHullSpec.class, json.getString("hullId"));
		JSONObject fitted = json.optJSONObject("weapons");
		if (fitted != null) {
			// Walks the hull's slots, not the JSON keys, so weapons follow the hull's slot order
			// and entries for slot ids the hull lacks are dropped. With slots WS1, WS2 and WS3 and
			// weapons {WS3: a, WS1: b, X: c}, the map is WS1 to b, then WS3 to a.
			for (String slotId : hullSpec.getWeaponSlots().stream().map(SlotSpec::getId).toArray(String[]::new)) {
				if (fitted.has(slotId)) weapons.put(slotId, fitted.getString(slotId));
			}
		}
		JSONArray mods = json.optJSONArray("hullMods");
		// A missing hullMods or weaponGroups key leaves its list empty.
		for (int i = 0; mods != null && i < mods.length(); i++) hullMods.add(mods.getString(i));
		JSONArray groups = json.optJSONArray("weaponGroups");
		for (int i = 0; groups != null && i < groups.length(); i++) {
			List<String> group = new ArrayList<String>();
			JSONArray slots = groups.getJSONArray(i);
			// Slot ids in a group are copied as written and not checked against the hull or the
			// fitted weapons.
			for (int j = 0; j < slots.length(); j++) group.add(slots.getString(j));
			weaponGroups.add(group);
		}
	}

	/** The ids of its hull mods (data/hullmods/hull_mods.json). */
	public List<String> getHullMods() {
		return hullMods;
	}

	/** Whether it is a civilian ship, out of the fight; none of the variants here is. */
	public boolean isNonCombat() {
		return false;
	}

	public String getVariantId() {
		return variantId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ShipHullSpec getHullSpec() {
		return hullSpec;
	}

	/** The weapon id fitted to each slot id, in slot order. */
	public Map<String, String> getFittedWeapons() {
		// Returns the live map, as getAllFittedSlots returns its live key set, so changes made
		// through either alter this variant.
		return weapons;
	}

	/** The slot ids with a weapon fitted, in slot order. */
	public Collection<String> getAllFittedSlots() {
		return weapons.keySet();
	}

	public WeaponSlot getSlot(String slotId) {
		return hullSpec.getWeaponSlot(slotId);
	}

	/** The spec of the weapon fitted to the slot, or null. */
	public BaseWeaponSpec getWeaponSpec(String slotId) {
		String weaponId = weapons.get(slotId);
		// An unfitted slot, including an id that is not on the hull, gives null before SpecCache
		// is asked.
		return weaponId == null ? null : SpecCache.getWeaponSpec(weaponId);
	}

	/** The hull's sprite size: no variant has modules yet. */
	public SpriteSpec getSizeWithModules() {
		return hullSpec.getSpriteSpec();
	}

	/** The slots that hold modules: none yet. */
	public List<String> getModuleSlots() {
		// Returns a new empty list on each call, so a caller adding to it changes nothing here.
		return new ArrayList<String>();
	}

	/** The variant id of the module in the slot; null, there are none yet. */
	public String getStationModuleId(String slotId) {
		return null;
	}

	public HullVariantSpec getModuleVariant(String slotId) {
		return null;
	}

	/** The weapon groups: each the slot ids of its weapons. */
	public List<List<String>> getWeaponGroups() {
		return weaponGroups;
	}
}
