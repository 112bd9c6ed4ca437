/*
 * Reads one faction's JSON entry into fixed fields and answers relationship questions from its
 * hostileTo list. There are only three levels: COOPERATIVE with itself, HOSTILE when either
 * faction lists the other, and NEUTRAL otherwise. isAtBest and isAtWorst compare against that
 * level. The UI colours all come from the spec's colour.
 */
package com.fs.starfarer.campaign;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.RepLevel;
import com.fs.starfarer.loading.specs.HullStyle;

/**
 * A faction from data/config/factions.json: its name, colours and the factions it is hostile to.
 */
public class Faction implements FactionAPI {

	/** The faction's look, as its spec gives it. */
	public static class FactionSpec {
		private final Color color;

		public FactionSpec(Color color) {
			this.color = color;
		}

		public Color getColor() {
			return color;
		}
	}

	private final String id;
	private final String displayName;
	private final String displayNameWithArticle;
	private final FactionSpec spec;
	private final Color secondaryUIColor;
	private final int secondarySegments;
	private final Set<String> hostileTo = new HashSet<String>();
	private final JSONObject custom;

	public Faction(String id, JSONObject json) {
		this.id = id;
		// displayName, color and secondaryUIColor are required, because the org.json getters throw
		// when a key is missing. The opt getters below fall back to defaults instead:
		// secondarySegments 0, an empty hostileTo and a null custom.
		displayName = json.getString("displayName");
		displayNameWithArticle = json.optString("displayNameWithArticle", displayName);
		spec = new FactionSpec(HullStyle.toColor(json.getJSONArray("color")));
		secondaryUIColor = HullStyle.toColor(json.getJSONArray("secondaryUIColor"));
		secondarySegments = json.optInt("secondarySegments", 0);
		JSONArray hostile = json.optJSONArray("hostileTo");
		if (hostile != null) for (int i = 0; i < hostile.length(); i++) hostileTo.add(hostile.getString(i));
		custom = json.optJSONObject("custom");
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDisplayNameWithArticle() {
		return displayNameWithArticle;
	}

	public Color getBaseUIColor() {
		return getColor();
	}

	/** The colour at 40% brightness, for backgrounds. */
	public Color getDarkUIColor() {
		Color c = getColor();
		// Each channel is multiplied by 2 and then divided by 5 in integers, so red 255 becomes
		// 102; alpha is kept.
		return new Color(c.getRed() * 2 / 5, c.getGreen() * 2 / 5, c.getBlue() * 2 / 5, c.getAlpha());
	}

	public FactionSpec getSpec() {
		return spec;
	}

	public Color getColor() {
		return spec.getColor();
	}

	public Color getSecondaryUIColor() {
		return secondaryUIColor;
	}

	public int getSecondarySegments() {
		return secondarySegments;
	}

	public boolean isPlayerFaction() {
		// The player's faction is recognised only by the id "player".
		return "player".equals(id);
	}

	/** A flag under "custom" in the faction's entry; false when absent. */
	public boolean getCustomBoolean(String key) {
		// A null custom (no "custom" key in the entry) counts as false for every key.
		return custom != null && custom.optBoolean(key, false);
	}

	/** Cooperative with itself, hostile to the factions isHostileTo names, neutral to the rest. */
	public RepLevel getRelationshipLevel(FactionAPI other) {
		if (other == this) return RepLevel.COOPERATIVE;
		return isHostileTo(other) ? RepLevel.HOSTILE : RepLevel.NEUTRAL;
	}

	public boolean isAtBest(FactionAPI other, RepLevel level) {
		return getRelationshipLevel(other).isAtBest(level);
	}

	public boolean isAtWorst(FactionAPI other, RepLevel level) {
		return getRelationshipLevel(other).isAtWorst(level);
	}

	/** Hostility holds both ways: either side naming the other is enough. */
	public boolean isHostileTo(FactionAPI other) {
		if (other == null || other == this) return false;
		// The reverse check works only when other is a Faction, because only then is its hostileTo
		// readable here.
		return hostileTo.contains(other.getId()) || (other instanceof Faction && ((Faction) other).hostileTo.contains(id));
	}
}
