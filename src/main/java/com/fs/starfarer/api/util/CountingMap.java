/*
 * A LinkedHashMap from key to count, so keys iterate in the order they were first added.
 */
package com.fs.starfarer.api.util;

import java.util.LinkedHashMap;

/** How many times each key was added. */
public class CountingMap<K> extends LinkedHashMap<K, Integer> {

	public void add(K key) {
		// merge stores 1 for a new key and adds 1 to an existing one, so adding "a" twice gives a
		// count of 2.
		merge(key, 1, Integer::sum);
	}

	public int getCount(K key) {
		// A key that was never added counts as 0 rather than null.
		return getOrDefault(key, 0);
	}
}
