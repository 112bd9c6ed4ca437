/*
 * Resolves sound ids through the sounds.json object, loaded lazily on the first play, and caches
 * one Sound per file. One-shot plays go through playSound. Loops stay alive only while playLoop is
 * called every frame; each frame ends with advanceLoops, which stops every loop whose key was not
 * seen since the previous call. The static maps are touched only inside synchronized static
 * methods.
 */
package com.fs.starfarer.String;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.specs.SoundEntry;
import com.fs.starfarer.settings.StarfarerSettings;

import sound.Sound;
import sound.SoundManager;

/**
 * Plays a sound by its id in data/config/sounds.json (an id names one file, or a list to pick
 * from at random). Does nothing while sound is off.
 */
public class SoundPlayer {

	public static final java.lang.String SOUNDS_PATH = "data/config/sounds.json";

	private static JSONObject sounds;
	private static final Map<java.lang.String, Sound> loaded = new HashMap<java.lang.String, Sound>();
	private static final Map<Object, Sound> loops = new HashMap<Object, Sound>();
	private static final java.util.Set<Object> loopsThisFrame = new java.util.HashSet<Object>();

	public static synchronized void loadSounds() throws IOException {
		sounds = LoadingUtils.loadJSON(SOUNDS_PATH);
		// Dropping the cache makes files load again after the id table changes.
		loaded.clear();
	}

	/** Same as playSound. */
	public static Sound playAt(java.lang.String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
		return playSound(id, pitch, volume, loc, vel);
	}

	/** Same as playSound. */
	public static Sound play(java.lang.String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
		return playSound(id, pitch, volume, loc, vel);
	}

	/** The sound played, or null while sound is off. */
	public static synchronized Sound playSound(java.lang.String id, float pitch, float volume, Vector2f loc, Vector2f vel) {
		if (!StarfarerSettings.isSoundEnabled()) return null;
		try {
			if (sounds == null) loadSounds();
			Object entry = sounds.opt(id);
			// A missing id ends as a RuntimeException wrapping this IOException.
			if (entry == null) throw new IOException("Sound [" + id + "] not found in " + SOUNDS_PATH);
			// A list picks a random index: with three entries, Math.random() in [0,1) times 3
			// truncates to 0, 1 or 2.
			java.lang.String file = entry instanceof JSONArray
					? ((JSONArray) entry).getString((int) (Math.random() * ((JSONArray) entry).length()))
					: entry.toString();
			Sound sound = loaded.get(file);
			if (sound == null) {
				sound = new Sound(file);
				loaded.put(file, sound);
			}
			// A null location or velocity is sent as (0, 0).
			SoundManager.getInstance().play(sound, pitch, volume, loc == null ? 0 : loc.x, loc == null ? 0 : loc.y,
					vel == null ? 0 : vel.x, vel == null ? 0 : vel.y);
			return sound;
		} catch (IOException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/** A SoundSpec's pick, at its volume times volume. */
	public static Sound playSound(SoundEntry entry, float pitch, float volume, float x, float y, float vx, float vy) {
		// Volumes multiply: a call at 0.5 on an entry of volume 0.8 plays at 0.4.
		return playSound(entry.getId(), pitch, volume * entry.getVolume(), new Vector2f(x, y), new Vector2f(vx, vy));
	}

	/**
	 * Keeps the sound of key playing (started again when it ends) at this volume while called
	 * every frame; advanceLoops stops the loops that were not.
	 */
	public static synchronized void playLoop(SoundEntry entry, Object key, float pitch, float volume, Vector2f loc, Vector2f vel) {
		// The key is marked first, so a loop that is still playing survives the next advanceLoops.
		loopsThisFrame.add(key);
		Sound sound = loops.get(key);
		if (sound != null && sound.isPlaying()) {
			// Only the volume follows later calls; pitch, location and velocity are used only when
			// the sound starts.
			sound.setVolume(volume * entry.getVolume());
			return;
		}
		sound = playSound(entry.getId(), pitch, volume * entry.getVolume(), loc, vel);
		// Null (sound off) leaves no entry, so the next call tries to start it again.
		if (sound != null) loops.put(key, sound);
	}

	/** Once a frame: stops the loops not played since the last call. */
	public static synchronized void advanceLoops() {
		for (java.util.Iterator<Map.Entry<Object, Sound>> i = loops.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Object, Sound> loop = i.next();
			if (loopsThisFrame.contains(loop.getKey())) continue;
			loop.getValue().stop();
			i.remove();
		}
		// Cleared so that each frame's calls decide the next sweep.
		loopsThisFrame.clear();
	}
}
