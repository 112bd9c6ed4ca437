/*
 * Keeps a music set playing. Subclasses assign currentMusicSet, and refresh or advance notice the
 * change by reference, stop the old set and start a track of the new one. advance also starts the
 * next track once the current Sound has stopped. Loaded Sounds are cached by file and reused
 * across sets until unloadSet frees those of the current set.
 */
package com.fs.starfarer.String;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

import com.fs.starfarer.loading.specs.MusicSetSpec;
import com.fs.starfarer.settings.StarfarerSettings;

import sound.Sound;
import sound.SoundSourceRegistry;

/**
 * Plays the tracks of its current music set on the music source, one after another (a set of
 * one track loops it). Subclasses choose the set for their state.
 */
public class MusicTrack {

	private static Logger log = Logger.getLogger(MusicTrack.class);

	protected Object state;
	protected java.lang.String trackId;
	protected boolean singleTrack;
	protected MusicSetSpec currentMusicSet;

	/**
	 * The set whose track was last started. It is compared with currentMusicSet by reference, so
	 * assigning an equal but different spec object restarts the music.
	 */
	private MusicSetSpec playingSet;
	private java.lang.String playingFile;
	private Sound playing;
	private final Map<java.lang.String, Sound> loaded = new HashMap<java.lang.String, Sound>();

	public MusicTrack(Object state, java.lang.String trackId, boolean singleTrack) {
		this.state = state;
		this.trackId = trackId;
		this.singleTrack = singleTrack;
	}

	public void reset() {
		stop();
		state = null;
	}

	public void setState(Object state) {
		this.state = state;
		update();
	}

	/** Takes up a change of the current set. */
	public void refresh() {
		update();
	}

	/** Refreshes, and moves on to the next track when the one playing has ended. */
	public void advance(float amount) {
		refresh();
		if (playing != null && !playing.isPlaying()) playNext();
	}

	private void update() {
		if (currentMusicSet == playingSet) return;
		stop();
		playingSet = currentMusicSet;
		if (playingSet != null) playNext();
	}

	private void playNext() {
		java.lang.String file = playingFile;
		// A single-track set keeps its previous file while the set still lists it; otherwise a
		// random pick is made.
		if (!singleTrack || file == null || !playingSet.getTracks().getItems().contains(file)) {
			file = playingSet.getTracks().pick();
			// When the set has more than one track, up to ten re-picks avoid playing the same file
			// twice in a row.
			for (int i = 0; i < 10 && playingSet.getTracks().getItems().size() > 1 && file.equals(playingFile); i++) {
				file = playingSet.getTracks().pick();
			}
		}
		playingFile = file;
		log.info("Playing music set [" + playingSet.getId() + "], track [" + file + "]");
		// With sound off the pick is still recorded and logged, but nothing is loaded or played.
		if (!StarfarerSettings.isSoundEnabled()) return;
		try {
			playing = loaded.get(file);
			if (playing == null) {
				playing = new Sound(file);
				loaded.put(file, playing);
			}
			playing.play(SoundSourceRegistry.getInstance().getMusicSource(), 1f, 1f, singleTrack);
		} catch (IOException e) {
			throw new RuntimeException("Unable to play music " + file + ": " + e.getMessage(), e);
		}
	}

	private void stop() {
		if (playing != null) playing.stop();
		playing = null;
		// Clearing playingSet makes the next update restart the current set from a fresh pick.
		playingSet = null;
	}

	/** Stops the current set's music and frees its loaded tracks. */
	protected void unloadSet() {
		if (currentMusicSet == null) return;
		if (playingSet == currentMusicSet) stop();
		for (java.lang.String file : currentMusicSet.getTracks().getItems()) {
			Sound sound = loaded.remove(file);
			if (sound != null) sound.unload();
		}
		log.info("Unloaded music set [" + currentMusicSet.getId() + "]");
	}

	public MusicSetSpec getCurrentMusicSet() {
		return currentMusicSet;
	}

	public java.lang.String getPlayingFile() {
		return playingFile;
	}

	public boolean isLoaded(java.lang.String file) {
		return loaded.containsKey(file);
	}
}
