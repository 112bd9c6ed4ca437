/*
 * Stores rule variables in insertion order, with an optional countdown per key kept in a separate
 * map. A set without a time makes a value permanent, and a set with a time starts or replaces its
 * countdown. advance counts down and deletes keys whose time has run out. The typed getters
 * convert or fall back without throwing.
 */
package com.fs.starfarer.campaign.rules;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.rules.MemoryAPI;

/** The values rules read and set, some of them with a time after which they are gone. */
public class Memory implements MemoryAPI {

	private final Map<java.lang.String, Object> values = new LinkedHashMap<java.lang.String, Object>();
	/**
	 * Holds only keys that expire; a key missing here never expires.
	 */
	private final Map<java.lang.String, Float> expire = new HashMap<java.lang.String, Float>();

	public Object get(java.lang.String key) {
		return values.get(key);
	}

	public boolean getBoolean(java.lang.String key) {
		Object value = get(key);
		// Accepts Boolean true or the string "true"; every other value reads as false.
		return Boolean.TRUE.equals(value) || "true".equals(value);
	}

	public void set(java.lang.String key, Object value) {
		values.put(key, value);
		// Clearing the countdown means re-setting without a time makes an expiring key permanent.
		expire.remove(key);
	}

	public void set(java.lang.String key, Object value, float expire) {
		values.put(key, value);
		this.expire.put(key, expire);
	}

	public boolean contains(java.lang.String key) {
		return values.containsKey(key);
	}

	public void unset(java.lang.String key) {
		values.remove(key);
		expire.remove(key);
	}

	public boolean is(java.lang.String key, Object value) {
		Object v = get(key);
		return v == null ? value == null : v.equals(value);
	}

	public float getFloat(java.lang.String key) {
		Object v = get(key);
		// Numeric strings are not parsed here; they read as 0, as do missing keys.
		return v instanceof Number ? ((Number) v).floatValue() : 0f;
	}

	public java.lang.String getString(java.lang.String key) {
		Object v = get(key);
		return v == null ? null : v.toString();
	}

	public Vector2f getVector2f(java.lang.String key) {
		Object v = get(key);
		return v instanceof Vector2f ? (Vector2f) v : null;
	}

	public float getExpire(java.lang.String key) {
		Float e = expire.get(key);
		return e == null ? 0f : e;
	}

	public Collection<java.lang.String> getKeys() {
		return values.keySet();
	}

	/** Counts the expiring values down by amount; those whose time is up are removed. */
	public void advance(float amount) {
		for (Iterator<Map.Entry<java.lang.String, Float>> i = expire.entrySet().iterator(); i.hasNext();) {
			Map.Entry<java.lang.String, Float> e = i.next();
			// An entry set to 1.5 reads 0.5 after advance(1) and is removed on the next
			// advance(1). An expiry of 0 or less is removed on the first advance.
			e.setValue(e.getValue() - amount);
			if (e.getValue() <= 0) {
				values.remove(e.getKey());
				i.remove();
			}
		}
	}
}
