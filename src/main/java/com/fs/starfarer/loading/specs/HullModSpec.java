/*
 * Reads the hull mods file and registers each entry in SpecStore by its key. It keeps only the id
 * and the tag list, so callers can ask whether a mod carries a given tag.
 */
package com.fs.starfarer.loading.specs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;

/**
 * A hull mod from data/hullmods/hull_mods.json, as the AI asks after it: its tags.
 */
public class HullModSpec {

	public static final String PATH = "data/hullmods/hull_mods.json";

	private final String id;
	private final List<String> tags = new ArrayList<String>();

	public HullModSpec(String id, JSONObject json) {
		this.id = id;
		JSONArray list = json.optJSONArray("tags");
		// The null check sits in the loop condition, so an entry without tags leaves the list
		// empty.
		for (int i = 0; list != null && i < list.length(); i++) tags.add(list.getString(i));
	}

	public static void loadAll() throws IOException {
		JSONObject all = LoadingUtils.loadJSON(PATH);
		for (String id : all.keySet()) {
			SpecStore.putSpec(HullModSpec.class, id, new HullModSpec(id, all.getJSONObject(id)));
		}
	}

	public String getId() {
		return id;
	}

	public boolean hasTag(String tag) {
		// Matches exactly and case-sensitively through String.equals, and a tag listed twice in
		// the file changes nothing.
		return tags.contains(tag);
	}
}
