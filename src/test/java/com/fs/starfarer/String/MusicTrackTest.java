/*
 * Runs the title, campaign and named campaign music tracks over a real OpenAL device. setUp points
 * the settings at TestMusicPlugin, so each test picks the music set id by assigning that plugin's
 * static fields. Each test then advances or refreshes its track and checks that the set changed
 * and that the old set's files were unloaded.
 */
package com.fs.starfarer.String;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.openal.AL;

import com.fs.starfarer.loading.LoadingUtils;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.MusicSetSpec;
import com.fs.starfarer.settings.StarfarerSettings;

/** The three music tracks over real OpenAL, with a plugin whose answer changes. */
public class MusicTrackTest {

	@BeforeClass
	public static void setUp() throws Exception {
		AL.create();
		JSONObject json = LoadingUtils.loadJSON(StarfarerSettings.SETTINGS_PATH);
		// Replacing the plugin class name before the settings are built makes the tracks ask
		// TestMusicPlugin for their set ids.
		json.put("musicPlayerPlugin", TestMusicPlugin.class.getName());
		StarfarerSettings.setInstance(new StarfarerSettings(json));
		MusicSetSpec.loadAll();
		JSONObject sets = LoadingUtils.loadJSON(MusicSetSpec.MUSIC_PATH);
		// The named track asks with token "named", and the plugin answers "named_" plus its id, so
		// specs under those ids are registered; they reuse the file lists of the two real sets.
		SpecStore.putSpec(MusicSetSpec.class, "named_music_title", new MusicSetSpec("named_music_title", sets.getJSONArray("music_title")));
		SpecStore.putSpec(MusicSetSpec.class, "named_music_campaign", new MusicSetSpec("named_music_campaign", sets.getJSONArray("music_campaign")));
	}

	@Test
	public void titleTrackSwitchesSetAndUnloadsTheOldOne() {
		TestMusicPlugin.title = "music_title";
		TitleMusicTrack track = new TitleMusicTrack(new Object(), null);
		track.setState(new Object());
		assertEquals("music_title", track.getCurrentMusicSet().getId());
		assertTrue(track.isLoaded("sounds/music/title.wav"));
		TestMusicPlugin.title = "music_campaign";
		// A changed answer is picked up on the next advance, and the title set's file must then be
		// unloaded.
		track.advance(0.1f);
		assertEquals("music_campaign", track.getCurrentMusicSet().getId());
		assertFalse(track.isLoaded("sounds/music/title.wav"));
		assertTrue(track.getPlayingFile().startsWith("sounds/music/campaign"));
		// A null set id must leave the track with no set after refresh.
		TestMusicPlugin.title = null;
		track.refresh();
		assertNull(track.getCurrentMusicSet());
	}

	@Test
	public void campaignTrackPlaysItsSetTrackAfterTrack() throws Exception {
		TestMusicPlugin.campaign = "music_campaign";
		CampaignMusicTrack track = new CampaignMusicTrack(new Object());
		track.setState(new Object());
		Set<String> played = new HashSet<String>();
		// About three seconds of real time; the sleeps let OpenAL playback run between advances,
		// and exactly two distinct file names must be seen in that time.
		for (int i = 0; i < 30; i++) {
			track.advance(0.1f);
			played.add(track.getPlayingFile());
			Thread.sleep(100);
		}
		assertTrue(played.toString(), played.size() == 2);
		TestMusicPlugin.campaign = "music_title";
		track.advance(0.1f);
		assertEquals("music_title", track.getCurrentMusicSet().getId());
		// Moving to the title set must unload both campaign files.
		assertFalse(track.isLoaded("sounds/music/campaign1.wav") || track.isLoaded("sounds/music/campaign2.wav"));
	}

	@Test
	public void namedTrackAsksForItsNameAndUnloadsOnSwitch() {
		TestMusicPlugin.campaign = "music_title";
		NamedCampaignMusicTrack track = new NamedCampaignMusicTrack(new Object(), "named");
		track.setState(new Object());
		// With token "named" and id "music_title", the plugin answers "named_music_title", the
		// spec registered in setUp.
		assertEquals("named_music_title", track.getCurrentMusicSet().getId());
		TestMusicPlugin.campaign = "music_campaign";
		track.advance(0.1f);
		assertEquals("named_music_campaign", track.getCurrentMusicSet().getId());
		assertFalse(track.isLoaded("sounds/music/title.wav"));
	}
}
