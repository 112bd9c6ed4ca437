/*
 * Static holder from which the game's code reads the settings and the sector; each is whatever was
 * last set, and null until then.
 */
package com.fs.starfarer.api;

import com.fs.starfarer.api.campaign.SectorAPI;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * The game's singletons, set by the state that owns them (and by a test's own setup).
 */
public class Global {

	private static SettingsAPI settings;
	private static SectorAPI sector;

	/**
	 * The settings are StarfarerSettings, whose static getters (such as getCRPlugin) are also
	 * reached through this.
	 */
	public static StarfarerSettings getSettings() {
		// Cast on every read: a SettingsAPI of another class makes this throw ClassCastException.
		return (StarfarerSettings) settings;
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
