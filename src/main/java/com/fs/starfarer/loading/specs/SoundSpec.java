/*
 * Maps hull sizes to sound ids, with one fallback id. The JSON constructor fills the map from keys
 * named after HullSize constants and reads the fallback from DEFAULT. The id-only constructor
 * leaves the map empty, so every lookup falls back to the id itself.
 */
package com.fs.starfarer.loading.specs;

import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;

/**
 * The sounds of a hull style by hull size, from the "componentSounds" of its entry in
 * hull_styles.json: played when an engine of such a ship is disabled. Stored under the style's id.
 * A ship system's sound is one too: the sound id it names in sounds.json, stored under that id.
 */
public class SoundSpec {

	private final String id;
	private final Map<HullSize, String> sounds = new EnumMap<HullSize, String>(HullSize.class);
	private final String defaultSound;

	public SoundSpec(String id, JSONObject json) {
		this.id = id;
		// Null when DEFAULT is absent, so pickSound and any unmapped size then yield a null id.
		defaultSound = json.optString("DEFAULT", null);
		for (HullSize size : HullSize.values()) {
			// Keys must match a constant name exactly; any other key in the object is ignored.
			if (json.has(size.name())) sounds.put(size, json.getString(size.name()));
		}
	}

	/** A ship system's sound: the sounds.json id alone. */
	public SoundSpec(String id) {
		this.id = id;
		defaultSound = id;
	}

	/** The sound to play now: the DEFAULT one, at full volume. */
	public SoundEntry pickSound() {
		return new SoundEntry(defaultSound, 1f);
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
