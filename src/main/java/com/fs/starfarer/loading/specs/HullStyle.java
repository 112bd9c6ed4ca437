/*
 * Turns one hull style entry into fixed colours, an optional texture path and an optional contrail
 * object, all read once in the constructor and never changed.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A hull style from data/config/hull_styles.json: the colours of a ship's shield ring and its
 * radial glow texture, its base colour (the flash when it is lost) and its engines' colour.
 */
public class HullStyle {

	private final String id;
	private final Color primaryRingColor;
	private final Color secondaryRingColor;
	private final String radialTexturePath;
	private final Color baseColor;
	private final Color engineColor;
	private final JSONObject contrail;

	public HullStyle(String id, JSONObject json) {
		this.id = id;
		// The four colour arrays are required, so getJSONArray throws JSONException when any of
		// them is missing. radialTexture and contrail fall back to null.
		primaryRingColor = toColor(json.getJSONArray("primaryRingColor"));
		secondaryRingColor = toColor(json.getJSONArray("secondaryRingColor"));
		radialTexturePath = json.optString("radialTexture", null);
		baseColor = toColor(json.getJSONArray("baseColor"));
		engineColor = toColor(json.getJSONArray("engineColor"));
		contrail = json.optJSONObject("contrail");
	}

	public static Color toColor(JSONArray c) {
		// Reads red, green, blue and an optional alpha; for example, [255,128,0] gives alpha 255.
		// java.awt.Color throws IllegalArgumentException for a component outside 0 to 255, and an
		// array with fewer than three entries makes getInt throw.
		return new Color(c.getInt(0), c.getInt(1), c.getInt(2), c.length() > 3 ? c.getInt(3) : 255);
	}

	public String getId() {
		return id;
	}

	public Color getPrimaryRingColor() {
		return primaryRingColor;
	}

	public Color getSecondaryRingColor() {
		return secondaryRingColor;
	}

	public Color getBaseColor() {
		return baseColor;
	}

	public Color getEngineColor() {
		return engineColor;
	}

	/** The contrail style of the engines of hulls in this style, or null for none. */
	public JSONObject getContrail() {
		return contrail;
	}

	public String getRadialTexturePath() {
		return radialTexturePath;
	}
}
