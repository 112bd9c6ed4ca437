/*
 * Picks the title screen's music set. refresh and setState both ask the music player plugin for
 * the title set id, unload the old set if the id has changed, then load the matching MusicSetSpec
 * before calling the base class.
 */
package com.fs.starfarer.String;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.MusicSetSpec;

public class TitleMusicTrack extends MusicTrack {

	private Object titleState;

	@Override
	public void reset() {
		super.reset();
		// Clears the stored state after the base reset.
		titleState = null;
	}

	public TitleMusicTrack(Object titleState, String trackId) {
		super(titleState, trackId, false);
	}

	@Override
	public void refresh() {
		applyTitleMusic();
		super.refresh();
	}

	@Override
	public void setState(Object state) {
		this.titleState = state;
		applyTitleMusic();
		super.setState(state);
	}

	private void applyTitleMusic() {
		// The id depends on neither trackId nor the stored state.
		String currSet = Misc.getMusicPlayerPlugin().getMusicSetIdForTitle();
		if (currSet != null && currentMusicSet != null && !currentMusicSet.getId().equals(currSet))
			unloadSet();

		currentMusicSet = null;
		if (currSet != null) {
			currentMusicSet = SpecStore.getSpec(MusicSetSpec.class, currSet);
			// A one-track set sets singleTrack to true; other sizes leave the flag unchanged.
			if (currentMusicSet.getTracks().getItems().size() == 1) {
				singleTrack = true;
			}
		}
	}
}
