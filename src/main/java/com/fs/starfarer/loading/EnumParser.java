/*
 * Turns spreadsheet text into enum constants by exact name through Enum.valueOf, so an unknown or
 * wrongly cased name throws IllegalArgumentException.
 */
package com.fs.starfarer.loading;

import java.util.EnumSet;

import org.json.JSONObject;

/** Enum values from spreadsheet cells. */
public class EnumParser {

	/** A comma-separated list of constant names; blank entries are skipped. */
	public static <T extends Enum<T>> EnumSet<T> parseEnumSet(String text, Class<T> type) {
		EnumSet<T> result = EnumSet.noneOf(type);
		// "A, ,B" gives {A, B}: each part is trimmed, empty parts are skipped, and repeats
		// collapse in the set.
		for (String name : text.split(",")) {
			name = name.trim();
			if (name.isEmpty()) continue;
			result.add(Enum.valueOf(type, name));
		}
		return result;
	}

	/** The constant named by the cell, or def for an absent or empty cell. */
	public static <T extends Enum<T>> T getEnumOrDefault(JSONObject row, String key, Class<T> type, T def) {
		String name = row.optString(key, "").trim();
		if (name.isEmpty()) return def;
		return Enum.valueOf(type, name);
	}
}
