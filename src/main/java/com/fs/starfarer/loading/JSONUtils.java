/*
 * Reads typed values from org.json objects: enum constants by name, 2D points from flat number
 * arrays, and RGBA colours from four-element arrays.
 */
package com.fs.starfarer.loading;

import java.awt.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lwjgl.util.vector.Vector2f;

public class JSONUtils {

	/**
	 * The enum constant named by the key, or def when the key is absent. An unknown name, or a
	 * value that is not a string, throws.
	 */
	public static <T extends Enum<T>> T getEnum(JSONObject json, String key, Class<T> type, T def) throws JSONException {
		if (!json.has(key)) return def;
		return Enum.valueOf(type, json.getString(key));
	}

	/** The index-th x,y pair of a flat array of numbers. */
	public static Vector2f getVector2f(JSONObject json, String key, int index) throws JSONException {
		JSONArray array = json.getJSONArray(key);
		// Index 1 of [10,20,30,40] reads elements 2 and 3, giving (30,40); a short array throws
		// JSONException.
		return new Vector2f((float) array.getDouble(index * 2), (float) array.getDouble(index * 2 + 1));
	}

	public static Vector2f getVector2f(JSONObject json, String key) throws JSONException {
		return getVector2f(json, key, 0);
	}

	/** An [r,g,b,a] array of 0-255 values; null when the key is absent. */
	public static Color getColor(JSONObject json, String key) throws JSONException {
		return getColor(json, key, null);
	}

	public static Color getColor(JSONObject json, String key, Color def) throws JSONException {
		// optJSONArray gives null both for a missing key and for a value that is not an array, so
		// both cases return def.
		JSONArray array = json.optJSONArray(key);
		if (array == null) return def;
		// All four components are needed; a value outside 0-255 makes the Color constructor throw
		// IllegalArgumentException.
		return new Color(array.getInt(0), array.getInt(1), array.getInt(2), array.getInt(3));
	}
}
