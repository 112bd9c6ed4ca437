/*
 * Keeps one insertion-ordered map per spec class, made on the first put of that class, all behind
 * one lock; getAll returns specs in load order as a new list.
 */
package com.fs.starfarer.loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The specs read from the game files, by class and id.
 */
public class SpecStore {

	private static final Map<Class<?>, Map<java.lang.String, Object>> specs = new HashMap<Class<?>, Map<java.lang.String, Object>>();

	public static synchronized void putSpec(Class<?> type, java.lang.String id, Object spec) {
		specs.computeIfAbsent(type, k -> new LinkedHashMap<java.lang.String, Object>()).put(id, spec);
	}

	public static synchronized boolean contains(Class<?> type, java.lang.String id) {
		Map<java.lang.String, Object> map = specs.get(type);
		return map != null && map.containsKey(id);
	}

	/** The spec, or null when there is none. */
	public static synchronized <T> T get(Class<T> type, java.lang.String id) {
		Map<java.lang.String, Object> map = specs.get(type);
		// The cast happens on read, so an object stored under the wrong class fails here with
		// ClassCastException, not at putSpec.
		return map == null ? null : type.cast(map.get(id));
	}

	/** The spec; a missing one is an error that names it. */
	public static <T> T getSpec(Class<T> type, java.lang.String id) {
		// get takes the lock, so this method needs no lock of its own.
		T spec = get(type, id);
		if (spec == null) throw new RuntimeException("Spec of type [" + type.getSimpleName() + "] with id [" + id + "] not found");
		return spec;
	}

	public static synchronized <T> List<T> getAll(Class<T> type) {
		List<T> result = new ArrayList<T>();
		Map<java.lang.String, Object> map = specs.get(type);
		if (map != null) for (Object o : map.values()) result.add(type.cast(o));
		return result;
	}

	public static synchronized void clear(Class<?> type) {
		// Drops every spec of that class; the next put starts a new map.
		specs.remove(type);
	}
}
