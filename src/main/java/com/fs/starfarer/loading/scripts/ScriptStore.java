/*
 * Caches classes by name. registerClass loads each class once, and both loadScript and newInstance
 * go through it.
 */
package com.fs.starfarer.loading.scripts;

import java.util.HashMap;
import java.util.Map;

/**
 * The script classes named by the game files (effects, rule commands), by class name. They are on
 * the classpath; loading one at start makes a wrong name stop the start.
 */
public class ScriptStore {

	private static final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	public static void registerClass(String className) {
		if (classes.containsKey(className)) return;
		try {
			// Class.forName also initialises the class, so its static initialisers run here.
			classes.put(className, Class.forName(className));
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Script class [" + className + "] not found", e);
		}
	}

	public static void loadScript(String className) {
		registerClass(className);
	}

	/** A new instance each call, made with the class's no-argument constructor. */
	public static Object newInstance(String className) {
		registerClass(className);
		try {
			// The constructor must take no arguments and be accessible; otherwise the reflective
			// failure comes back as a RuntimeException naming the class.
			return classes.get(className).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("Unable to create [" + className + "]", e);
		}
	}
}
