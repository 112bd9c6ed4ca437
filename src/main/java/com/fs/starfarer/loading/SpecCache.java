/*
 * Holds two static insertion-ordered maps: typed weapon specs, and a separate map of untyped specs
 * by id. Neither is synchronized, and putting an existing id replaces the old entry.
 */
package com.fs.starfarer.loading;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.fs.starfarer.loading.specs.BaseWeaponSpec;

/**
 * The weapon specs by id, and the projectile and missile specs by id, in load order.
 */
public class SpecCache {

	private static final Map<String, BaseWeaponSpec> weapons = new LinkedHashMap<String, BaseWeaponSpec>();
	private static final Map<String, Object> specs = new LinkedHashMap<String, Object>();

	public static boolean hasWeapon(String id) {
		return weapons.containsKey(id);
	}

	public static void putWeapon(String id, BaseWeaponSpec spec) {
		weapons.put(id, spec);
	}

	public static BaseWeaponSpec getWeaponSpec(String id) {
		return weapons.get(id);
	}

	public static void removeWeaponSpec(String id) {
		weapons.remove(id);
	}

	/** The ids of the weapon specs. */
	public static Collection<String> getAllSpecIds() {
		// A live view: it follows later puts and removes, and removing an id through it removes
		// the weapon.
		return weapons.keySet();
	}

	public static Object get(String id) {
		return specs.get(id);
	}

	public static void put(String id, Object spec) {
		specs.put(id, spec);
	}
}
