package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;

/**
 * The game's singletons, set by the state that owns them (and by a test's own setup).
 */
public class Global {

	private static SettingsAPI settings;
	private static SectorAPI sector;

	public static SettingsAPI getSettings() {
		return settings;
	}

	public static void setSettings(SettingsAPI settings) {
		Global.settings = settings;
	}

	public static SectorAPI getSector() {
		return sector;
	}

	public static void setSector(SectorAPI sector) {
		Global.sector = sector;
	}
}
