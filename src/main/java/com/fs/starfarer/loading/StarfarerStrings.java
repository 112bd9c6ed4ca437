/*
 * Loads strings.json on the first lookup and keeps it for later ones; a failed load caches
 * nothing, so the next call tries again.
 */
package com.fs.starfarer.loading;

import java.io.IOException;

import org.json.JSONObject;

/** The game's texts, by category and id, from data/strings/strings.json. */
public class StarfarerStrings {

	public static final java.lang.String PATH = "data/strings/strings.json";

	/** A text. */
	public static class StringEntry {
		public final java.lang.String value;

		StringEntry(java.lang.String value) {
			this.value = value;
		}
	}

	private static JSONObject strings;

	public static synchronized StringEntry get(java.lang.String category, java.lang.String id) {
		try {
			if (strings == null) strings = LoadingUtils.loadJSON(PATH);
		} catch (IOException e) {
			throw new RuntimeException("Unable to load " + PATH, e);
		}
		// A missing category or id throws JSONException; each call returns a new entry.
		return new StringEntry(strings.getJSONObject(category).getString(id));
	}
}
