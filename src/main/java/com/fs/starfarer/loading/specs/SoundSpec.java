package com.fs.starfarer.loading.specs;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;

/**
 * The sounds of a hull style by hull size, from the "componentSounds" of its entry in
 * hull_styles.json: played when an engine of such a ship is disabled. Stored under the style's id.
 */
public class SoundSpec {

	private final String id;
	private final Map<HullSize, String> sounds = new EnumMap<HullSize, String>(HullSize.class);
	private final String defaultSound;

	public SoundSpec(String id, JSONObject json) {
		this.id = id;
		defaultSound = json.optString("DEFAULT", null);
		for (HullSize size : HullSize.values()) {
			if (json.has(size.name())) sounds.put(size, json.getString(size.name()));
		}
	}

	public String getId() {
		return id;
	}

	/** The sound for a ship of the size; the style's DEFAULT one when the size has none. */
	public String getSoundId(HullStyle style, HullSize size) {
		String sound = sounds.get(size);
		return sound != null ? sound : defaultSound;
	}
}
