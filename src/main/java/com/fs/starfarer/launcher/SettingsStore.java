/*
 * Keeps the launcher's choices in a per-user Preferences node behind one lazily created instance.
 * Every setter flushes right away, so a value survives a later crash.
 */
package com.fs.starfarer.launcher;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The launcher's stored choices, kept across runs in the user's preferences.
 */
public class SettingsStore {

	private static SettingsStore instance;

	private final Preferences prefs = Preferences.userRoot().node("com/fs/starfarer/launcher");

	public static synchronized SettingsStore getInstance() {
		if (instance == null) instance = new SettingsStore();
		return instance;
	}

	public String getString(String key) {
		// Null when the key was never set; ModManager reads that as no value.
		return prefs.get(key, null);
	}

	public void setString(String key, String value) {
		prefs.put(key, value);
		flush();
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		prefs.putBoolean(key, value);
		flush();
	}

	public void setSerialCode(String code) {
		setString("serial", code);
	}

	/**
	 * Stand-in for the product's licence check, whose algorithm is not part of this code:
	 * it refuses every code.
	 */
	public boolean isSerialCodeValid() {
		return false;
	}

	private void flush() {
		try {
			prefs.flush();
		} catch (BackingStoreException e) {
			// A failed write comes back unchecked, so the setter that caused it fails instead of
			// losing the value quietly.
			throw new RuntimeException(e);
		}
	}
}
