/*
 * Interface for the named store that rules read and write: plain and expiring sets, typed reads,
 * membership and equality tests, and removal.
 */
package com.fs.starfarer.api.campaign.rules;

import java.util.Collection;

import org.lwjgl.util.vector.Vector2f;

/** Named values ("$name") that rules read and set. */
public interface MemoryAPI {
	Object get(String key);
	void set(String key, Object value);
	/** A value that is removed after the given time has passed. */
	void set(String key, Object value, float expire);
	/**
	 * Lists every key held; DumpMemory walks this list and logs each key's value from get.
	 */
	Collection<String> getKeys();
	/** True when the value is Boolean.TRUE or the string "true". */
	boolean getBoolean(String key);
	boolean contains(String key);
	void unset(String key);
	/** Whether the value equals the one given. */
	boolean is(String key, Object value);
	/** The number, or 0 when there is none. */
	float getFloat(String key);
	String getString(String key);
	Vector2f getVector2f(String key);
	/** The time left before the value is removed; 0 for a value that stays. */
	float getExpire(String key);
}
