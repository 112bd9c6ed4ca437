package com.fs.starfarer.api.impl;

import com.fs.starfarer.api.MusicPlayerPlugin;

/**
 * The game's music choice: the title set on the title; in the campaign, the set a token names,
 * or the campaign set when there is none.
 */
public class MusicPlayerPluginImpl implements MusicPlayerPlugin {

	public static final String TITLE = "music_title";
	public static final String CAMPAIGN = "music_campaign";

	public String getMusicSetIdForTitle() {
		return TITLE;
	}

	public String getMusicSetIdForCampaignStateToken(String token, Object param) {
		return token != null ? token : CAMPAIGN;
	}
}
