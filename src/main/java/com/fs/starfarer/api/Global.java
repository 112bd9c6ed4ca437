package com.fs.starfarer.api;

/**
 * The game's singletons, set by the state that owns them (and by a test's own setup).
 */
public class Global {

	private static SettingsAPI settings;

	public static SettingsAPI getSettings() {
		return settings;
	}

	public static void setSettings(SettingsAPI settings) {
		Global.settings = settings;
	}
}
