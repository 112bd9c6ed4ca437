/*
 * Loads data/config/music.json, an object whose keys name music sets and whose values are arrays
 * of tracks, into SpecStore as one MusicSetSpec per key. loadAll reads the file, empties the
 * store's MusicSetSpec entries, then builds each set, and the constructor turns every track object
 * into a weighted entry of that set's picker.
 */
package com.fs.starfarer.loading.specs;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;

/**
 * A set of music tracks (file paths with weights) from data/config/music.json.
 */
public class MusicSetSpec {

	public static final java.lang.String MUSIC_PATH = "data/config/music.json";

	private final java.lang.String id;
	/**
	 * Filled only in the constructor; getTracks hands out this same picker, not a copy.
	 */
	private final WeightedRandomPicker<java.lang.String> tracks = new WeightedRandomPicker<java.lang.String>();

	public MusicSetSpec(java.lang.String id, JSONArray json) {
		this.id = id;
		for (int i = 0; i < json.length(); i++) {
			JSONObject track = json.getJSONObject(i);
			// A track without "weight" counts as 1, so three unweighted tracks get equal shares; a
			// track without "file" makes getString throw.
			tracks.add(track.getString("file"), (float) track.optDouble("weight", 1));
		}
	}

	/** Reads every set in music.json into SpecStore. */
	public static void loadAll() throws IOException {
		JSONObject json = LoadingUtils.loadJSON(MUSIC_PATH);
		SpecStore.clear(MusicSetSpec.class);
		for (Iterator<java.lang.String> i = json.keys(); i.hasNext();) {
			java.lang.String id = i.next();
			SpecStore.putSpec(MusicSetSpec.class, id, new MusicSetSpec(id, json.getJSONArray(id)));
		}
	}

	public java.lang.String getId() {
		return id;
	}

	public WeightedRandomPicker<java.lang.String> getTracks() {
		return tracks;
	}
}
