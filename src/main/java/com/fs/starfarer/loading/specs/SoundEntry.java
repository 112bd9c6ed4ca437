/*
 * Pairs a sound id with a volume, both fixed at construction; SoundSpec.pickSound makes a new one
 * on every pick.
 */
package com.fs.starfarer.loading.specs;

/**
 * One sound a SoundSpec picks: its id in data/config/sounds.json and the volume to play it at.
 */
public class SoundEntry {

	private final String id;
	private final float volume;

	public SoundEntry(String id, float volume) {
		this.id = id;
		this.volume = volume;
	}

	public String getId() {
		return id;
	}

	public float getVolume() {
		return volume;
	}
}
