package com.fs.starfarer.api.campaign.rules;

import java.util.Collection;

/** Named values ("$name") that rules read and set. */
public interface MemoryAPI {
	Object get(String key);
	void set(String key, Object value);
	/** A value that is removed after the given time has passed. */
	void set(String key, Object value, float expire);
	Collection<String> getKeys();
	/** True when the value is Boolean.TRUE or the string "true". */
	boolean getBoolean(String key);
}
