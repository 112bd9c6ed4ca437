/*
 * Maps the title screen, or a campaign state token with its parameter, to a music set id.
 */
package com.fs.starfarer.api;

/**
 * Names the music set to play: for the title, and for a campaign state token.
 */
public interface MusicPlayerPlugin {
	String getMusicSetIdForTitle();
	String getMusicSetIdForCampaignStateToken(String token, Object param);
}
