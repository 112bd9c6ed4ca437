/*
 * Reads a weapon's smoke settings from JSON into a spec whose fields only load writes; there are
 * no setters to change them afterwards.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.loading.JSONUtils;

/**
 * The smoke a weapon gives off when it fires.
 */
public class SmokeSpec {

	private float particleSizeMin;
	private float particleSizeRange;
	private float particleDuration;
	private int particleCount;
	private Color particleColor;

	/** The smoke of a weapon's "smokeSpec", or null when there is none. */
	public static SmokeSpec load(JSONObject json) throws JSONException {
		if (json == null) return null;
		// Every key below is required: getDouble and getInt throw JSONException when one is
		// missing or not numeric.
		SmokeSpec spec = new SmokeSpec();
		spec.particleSizeMin = (float) json.getDouble("particleSizeMin");
		spec.particleSizeRange = (float) json.getDouble("particleSizeRange");
		spec.particleDuration = (float) json.getDouble("particleDuration");
		spec.particleCount = json.getInt("particleCount");
		spec.particleColor = JSONUtils.getColor(json, "particleColor");
		return spec;
	}
}
