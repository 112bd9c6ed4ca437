package com.fs.starfarer.String;

import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.MusicSetSpec;

public class CampaignMusicTrack extends MusicTrack {

	private Object campaignState;

	public CampaignMusicTrack(Object campaignState) {
		super(campaignState, null, false);
	}

	@Override
	public void reset() {
		campaignState = null;
	}

	@Override
	public void refresh() {
		// Resolve the set first so the base refresh works on the current one.
		applyCampaignMusic();
		super.refresh();
	}

	@Override
	public void setState(Object state) {
		this.campaignState = state;
		applyCampaignMusic();
		super.setState(state);
	}

	private void applyCampaignMusic() {
		String id = Misc.getMusicPlayerPlugin().getMusicSetIdForCampaignStateToken(trackId, campaignState);
		// The old set is unloaded on a switch to a different non-null id.
		if (id != null && currentMusicSet != null && !currentMusicSet.getId().equals(id))
			unloadSet();
		// Cleared first, so a null id leaves no set.
		currentMusicSet = null;
		if (id != null) {
			currentMusicSet = SpecStore.getSpec(MusicSetSpec.class, id);
			// A one-track set marks the track single, any other not.
			if (currentMusicSet.getTracks().getItems().size() == 1) {
				singleTrack = true;
			} else {
				singleTrack = false;
			}
		}
	}
}
