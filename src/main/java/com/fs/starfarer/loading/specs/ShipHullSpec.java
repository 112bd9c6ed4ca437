/*
 * Turns one hull's JSON into a ShipHullSpec. The constructor reads the required stats, an optional
 * shield, system ids, tags, weapon slots and engine positions, and it looks up the hull's
 * HullStyle in SpecStore, so styles must be stored before any hull is built. The sprite is the one
 * lazy part: getSpriteSpec loads the texture on its first call and caches the result. The lists
 * are filled only in the constructor and handed out as the live objects.
 */
package com.fs.starfarer.loading.specs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.graphics.Texture;
import com.fs.graphics.TextureLoader;
import com.fs.starfarer.api.combat.ShieldAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.loading.SpecStore;

/**
 * A hull from data/hulls/*.ship: its size, sprite, hitpoints and armor, flux, engine and shield.
 */
public class ShipHullSpec {

	private final String hullId;
	private final String hullName;
	private final HullSize hullSize;
	private final String spriteName;
	private final HullStyle hullStyle;
	private final float collisionRadius;
	private final float hitpoints;
	private final float armorRating;
	private final float fluxCapacity;
	private final float fluxDissipation;
	private final float maxSpeed;
	private final float acceleration;
	private final float deceleration;
	private final float maxTurnRate;
	private final float turnAcceleration;
	private final ShieldSpec shieldSpec;
	private final List<SlotSpec> weaponSlots = new ArrayList<SlotSpec>();
	private final List<Vector2f> engineLocations = new ArrayList<Vector2f>();
	private final List<EngineSlot> engineSlots = new ArrayList<EngineSlot>();
	private SpriteSpec spriteSpec = null;
	private final String systemId;
	private final String phaseCloakId;
	private final List<String> tags = new ArrayList<String>();

	public ShipHullSpec(JSONObject json) {
		hullId = json.getString("hullId");
		hullName = json.getString("hullName");
		// valueOf throws IllegalArgumentException when hullSize is not the exact name of a
		// HullSize constant.
		hullSize = HullSize.valueOf(json.getString("hullSize"));
		spriteName = json.getString("spriteName");
		hullStyle = SpecStore.getSpec(HullStyle.class, json.getString("style"));
		collisionRadius = (float) json.getDouble("collisionRadius");
		hitpoints = (float) json.getDouble("hitpoints");
		armorRating = (float) json.getDouble("armorRating");
		fluxCapacity = (float) json.getDouble("fluxCapacity");
		fluxDissipation = (float) json.getDouble("fluxDissipation");
		maxSpeed = (float) json.getDouble("maxSpeed");
		acceleration = (float) json.getDouble("acceleration");
		deceleration = (float) json.getDouble("deceleration");
		maxTurnRate = (float) json.getDouble("maxTurnRate");
		turnAcceleration = (float) json.getDouble("turnAcceleration");
		// The shield block is optional; without it the field stays null and getDefenseType reports
		// NONE.
		shieldSpec = json.has("shield") ? new ShieldSpec(json.getJSONObject("shield")) : null;
		// optString with a null default gives null when the key is absent, which the getters
		// report as none.
		systemId = json.optString("systemId", null);
		phaseCloakId = json.optString("phaseCloakId", null);
		JSONArray tagList = json.optJSONArray("tags");
		// The null test sits in the loop condition, so an absent tags array gives zero iterations
		// instead of an exception; the weaponSlots and engines loops below follow the same
		// pattern.
		for (int i = 0; tagList != null && i < tagList.length(); i++) tags.add(tagList.getString(i));
		JSONArray slots = json.optJSONArray("weaponSlots");
		for (int i = 0; slots != null && i < slots.length(); i++) {
			weaponSlots.add(SlotSpec.fromJSON(slots.getJSONObject(i)));
		}
		JSONArray engines = json.optJSONArray("engines");
		for (int i = 0; engines != null && i < engines.length(); i++) {
			JSONArray loc = engines.getJSONArray(i);
			// Each engine is an [x, y] array, so [-40, 10] becomes Vector2f(-40, 10).
			engineLocations.add(new Vector2f((float) loc.getDouble(0), (float) loc.getDouble(1)));
			// The slot gets the same Vector2f that was just added to engineLocations, so both
			// lists share it and changing a location moves its slot too; index i lines up because
			// both lists grow together. Every engine gets angle 180 and the style's contrail, so
			// hullStyle must be non-null for any hull that has engines.
			engineSlots.add(new EngineSlot(engineLocations.get(i), 180f, hullStyle.getContrail()));
		}
	}

	public String getHullId() {
		return hullId;
	}

	/** The id of its ship system (data/shipsystems); null for none. */
	public String getSystemId() {
		return systemId;
	}

	/** The id of its phase cloak, the system in place of a shield; null for none. */
	public String getPhaseCloakId() {
		return phaseCloakId;
	}

	public boolean hasTag(String tag) {
		// A linear, case-sensitive search of the tags list; duplicate tags are kept but change no
		// answer.
		return tags.contains(tag);
	}

	public String getHullName() {
		return hullName;
	}

	public HullSize getHullSize() {
		return hullSize;
	}

	public String getSpriteName() {
		return spriteName;
	}

	/**
	 * The hull's sprite: its path, its image's size and the middle of the image as its centre,
	 * read from the image the first time it is asked for.
	 */
	public SpriteSpec getSpriteSpec() {
		// Only the first call loads the texture from spriteName and builds the spec; later calls
		// return the cached one. For a 200 by 100 image the centre is (100, 50).
		if (spriteSpec == null) {
			Texture texture = TextureLoader.loadTexture(spriteName);
			spriteSpec = new SpriteSpec();
			spriteSpec.setSprite(spriteName);
			spriteSpec.setSize(texture.getWidth(), texture.getHeight());
			spriteSpec.setCenter(texture.getWidth() / 2f, texture.getHeight() / 2f);
			spriteSpec.setCollisionRadius(collisionRadius);
		}
		return spriteSpec;
	}

	/** Where a module hull is attached; no hull is a module yet, so the centre. */
	public Vector2f getModuleAnchor() {
		// A new vector on each call, so a caller that changes it alters no shared state.
		return new Vector2f();
	}

	public HullStyle getHullStyle() {
		return hullStyle;
	}

	public float getCollisionRadius() {
		return collisionRadius;
	}

	public float getHitpoints() {
		return hitpoints;
	}

	public float getArmorRating() {
		return armorRating;
	}

	public float getFluxCapacity() {
		return fluxCapacity;
	}

	public float getFluxDissipation() {
		return fluxDissipation;
	}

	public float getMaxSpeed() {
		return maxSpeed;
	}

	public float getAcceleration() {
		return acceleration;
	}

	public float getDeceleration() {
		return deceleration;
	}

	public float getMaxTurnRate() {
		return maxTurnRate;
	}

	public float getTurnAcceleration() {
		return turnAcceleration;
	}

	/** Null for a hull without a shield. */
	public ShieldSpec getShieldSpec() {
		return shieldSpec;
	}

	/** The weapon slots, in file order. */
	public List<SlotSpec> getWeaponSlots() {
		return weaponSlots;
	}

	/** The slot with the id, or null. */
	public WeaponSlot getWeaponSlot(String id) {
		for (SlotSpec slot : weaponSlots) {
			// The first slot whose id equals the argument is returned; a null argument matches
			// nothing, because equals with null returns false.
			if (slot.getId().equals(id)) return (WeaponSlot) slot;
		}
		return null;
	}

	/** The engines' slots, in the order of their locations; they point backwards. */
	public List<EngineSlot> getEngineSlots() {
		return engineSlots;
	}

	/** Where the engines sit, x ahead of the hull's centre and y to its left. */
	public List<Vector2f> getEngineLocations() {
		return engineLocations;
	}

	/** Hints for the AI; the simulation's hulls give none. */
	public java.util.EnumSet<ShipHullSpecAPI.ShipTypeHints> getHints() {
		// A fresh empty set on each call, so a caller adding to it changes nothing for other
		// callers.
		return java.util.EnumSet.noneOf(ShipHullSpecAPI.ShipTypeHints.class);
	}

	/** A shield (every shield here turns to face where its ship aims: omni) or none. */
	public ShieldAPI.ShieldType getDefenseType() {
		return shieldSpec == null ? ShieldAPI.ShieldType.NONE : ShieldAPI.ShieldType.OMNI;
	}
}
