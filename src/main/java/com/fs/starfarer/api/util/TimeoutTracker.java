/*
 * Maps each item to its remaining time. set starts or extends an item's time, and advance counts
 * all items down together and drops those that reach zero. Items keep their insertion order.
 */
package com.fs.starfarer.api.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** Items kept for a time each, dropped when it runs out. */
public class TimeoutTracker<T> {

	private final Map<T, Float> items = new LinkedHashMap<T, Float>();

	/** Keeps the item for the duration, or longer when it already has more time left. */
	public void set(T item, float duration) {
		Float left = items.get(item);
		// A time is never shortened: set(x, 5) then set(x, 3) keeps 5, while set(x, 7) raises it
		// to 7.
		if (left == null || left < duration) items.put(item, duration);
	}

	public boolean contains(T item) {
		return items.containsKey(item);
	}

	public void advance(float amount) {
		for (Iterator<Map.Entry<T, Float>> i = items.entrySet().iterator(); i.hasNext();) {
			Map.Entry<T, Float> e = i.next();
			e.setValue(e.getValue() - amount);
			// Removal goes through the iterator so the map can change while it is being looped
			// over; an item with 1 left is dropped by advance(1).
			if (e.getValue() <= 0) i.remove();
		}
	}
}
