/*
 * Keeps a track's music set matched to a campaign state token. setState stores the token and
 * refresh re-resolves it: both ask the music player plugin for a set id from trackId and the
 * token, unload the previous set when the id differs, and load that set's MusicSetSpec from
 * SpecStore before calling the base class.
 */
package com.fs.starfarer.String;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.MusicSetSpec;

public class NamedCampaignMusicTrack extends MusicTrack {

	private Object campaignState;

	@Override
	public void reset() {
		super.reset();
		// Runs after super.reset, so the token is cleared last.
		campaignState = null;
	}

	public NamedCampaignMusicTrack(Object campaignState, String trackId) {
		super(campaignState, trackId, false);
	}

	@Override
	public void refresh() {
		applyStateMusic();
		super.refresh();
	}

	@Override
	public void setState(Object state) {
		this.campaignState = state;
		// Resolving first means currentMusicSet already reflects the new token when super.setState
		// runs.
		applyStateMusic();
		super.setState(state);
	}

	private void applyStateMusic() {
		String currSet = Misc.getMusicPlayerPlugin().getMusicSetIdForCampaignStateToken(trackId, campaignState);
		if (currSet != null && currentMusicSet != null && !currentMusicSet.getId().equals(currSet))
			unloadSet();
		
		// Cleared even when the id is null, so a null id leaves no set, and in that case unloadSet
		// is not called.
		currentMusicSet = null;
		if (currSet != null) {
			currentMusicSet = SpecStore.getSpec(MusicSetSpec.class, currSet);
			if (currentMusicSet.getTracks().getItems().size() == 1) {
				// A one-track set marks the track single, any other not.
				singleTrack = true;
			} else {
				singleTrack = false;
			}
		}
	}
}
