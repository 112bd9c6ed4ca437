/*
 * Answers the music player plugin's questions from two static fields the tests assign. A campaign
 * token is put in front of the campaign id with an underscore, so token "named" with id
 * "music_title" gives "named_music_title", and a null token gives the id alone.
 */
package com.fs.starfarer.String;

import com.fs.starfarer.api.MusicPlayerPlugin;

/** A music player plugin whose answers a test sets. */
public class TestMusicPlugin implements MusicPlayerPlugin {
	public static String title = "music_title";
	public static String campaign = "music_campaign";

	public String getMusicSetIdForTitle() {
		return title;
	}

	public String getMusicSetIdForCampaignStateToken(String token, Object param) {
		return token != null ? token + "_" + campaign : campaign;
	}
}
