/*
 * Keeps two maps with the same keys, one for each value and one for its remaining time. add fills
 * both maps, and advance counts the times down and removes an expired key from both. As a result,
 * contains and getItem see only entries that have not run out.
 */
package com.fs.starfarer.api.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Values by key, each kept for a random time between a minimum and a maximum. */
public class TimeoutTrackerMap<K, V> {

	private final Map<K, V> items = new LinkedHashMap<K, V>();
	private final Map<K, Float> timeouts = new LinkedHashMap<K, Float>();

	public void add(K key, V item, float minTimeout, float maxTimeout) {
		items.put(key, item);
		// Adding a key again replaces both its value and its time. Example: with min 2 and max 6,
		// a random draw of 0.5 gives 2 + 4 * 0.5 = 4.
		timeouts.put(key, minTimeout + (maxTimeout - minTimeout) * (float) Math.random());
	}

	public boolean contains(K key) {
		return items.containsKey(key);
	}

	public V getItem(K key) {
		return items.get(key);
	}

	public void advance(float amount) {
		for (Iterator<Map.Entry<K, Float>> i = timeouts.entrySet().iterator(); i.hasNext();) {
			Map.Entry<K, Float> e = i.next();
			e.setValue(e.getValue() - amount);
			if (e.getValue() <= 0) {
				// The value is removed along with its timeout so that the two maps keep the same
				// keys.
				items.remove(e.getKey());
				i.remove();
			}
		}
	}
}
