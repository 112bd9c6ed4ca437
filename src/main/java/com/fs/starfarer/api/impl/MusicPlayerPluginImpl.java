/*
 * Picks music set ids: a fixed set for the title screen, and in the campaign the caller's token,
 * or else a set chosen by whether the current location is hyperspace.
 */
package com.fs.starfarer.api.impl;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.MusicPlayerPlugin;
import com.fs.starfarer.api.campaign.LocationAPI;

/**
 * The game's music choice: the title set on the title; in the campaign, the set a token names,
 * or else the set of the current location (hyperspace or a star system).
 */
public class MusicPlayerPluginImpl implements MusicPlayerPlugin {

	public static final String TITLE = "music_title";
	public static final String CAMPAIGN = "music_campaign";
	public static final String HYPERSPACE = "music_hyperspace";

	public String getMusicSetIdForTitle() {
		return TITLE;
	}

	public String getMusicSetIdForCampaignStateToken(String token, Object param) {
		// A non-null token wins outright, and param is never read.
		if (token != null) return token;
		// With no sector or no current location, this falls back to the campaign set.
		LocationAPI location = Global.getSector() == null ? null : Global.getSector().getCurrentLocation();
		return location != null && location.isHyperspaceMode() ? HYPERSPACE : CAMPAIGN;
	}
}
