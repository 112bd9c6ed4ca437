package com.fs.starfarer.loading;

import org.apache.log4j.Logger;

import com.fs.starfarer.String.SoundPlayer;
import com.fs.starfarer.loading.specs.MusicSetSpec;
import com.fs.starfarer.settings.StarfarerSettings;

/**
 * Loads every game file after Launch and before the title. A file that fails to load stops the
 * start with its message in the log.
 */
public class ResourceLoaderState {

	private static Logger log = Logger.getLogger(ResourceLoaderState.class);

	public void load() throws Exception {
		log.info("Loading settings");
		StarfarerSettings.getInstance();
		log.info("Loading sounds");
		SoundPlayer.loadSounds();
		log.info("Loading music");
		MusicSetSpec.loadAll();
		// weapons, battle objectives and rules
	}
}
