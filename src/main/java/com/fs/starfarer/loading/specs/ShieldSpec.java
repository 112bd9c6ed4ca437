/*
 * Reads a hull's shield block from JSON once, in the constructor, into final fields that the
 * getters return unchanged.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import org.json.JSONObject;

/**
 * A hull's shield: its arc, radius and center, flux per damage absorbed, and upkeep per second.
 */
public class ShieldSpec {

	private final float arc;
	private final float radius;
	private final float centerX;
	private final float centerY;
	private final float fluxPerDamageAbsorbed;
	private final float upkeepCost;
	private final Color innerColor;
	private final Color ringColor;

	public ShieldSpec(JSONObject json) {
		// arc, radius, fluxPerDamageAbsorbed, upkeepCost and both colours are required: getDouble
		// and getJSONArray throw JSONException when a key is missing.
		arc = (float) json.getDouble("arc");
		radius = (float) json.getDouble("radius");
		// Only the centre offsets are optional; each defaults to 0, so a block without them gives
		// a centre of (0, 0).
		centerX = (float) json.optDouble("centerX", 0);
		centerY = (float) json.optDouble("centerY", 0);
		fluxPerDamageAbsorbed = (float) json.getDouble("fluxPerDamageAbsorbed");
		upkeepCost = (float) json.getDouble("upkeepCost");
		// Each colour array goes to HullStyle.toColor, and getInnerColor and getRingColor return
		// the same Color objects on every call.
		innerColor = HullStyle.toColor(json.getJSONArray("innerColor"));
		ringColor = HullStyle.toColor(json.getJSONArray("ringColor"));
	}

	public float getArc() {
		return arc;
	}

	public float getRadius() {
		return radius;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getFluxPerDamageAbsorbed() {
		return fluxPerDamageAbsorbed;
	}

	public float getUpkeepCost() {
		return upkeepCost;
	}

	public Color getInnerColor() {
		return innerColor;
	}

	public Color getRingColor() {
		return ringColor;
	}
}
