package com.fs.starfarer.api.ui;

import com.fs.starfarer.api.campaign.comm.IntelInfoPlugin;

/** The intel screen, as its items see it. */
public interface IntelUIAPI {
	/** Rebuilds the item's list entry and descriptions. */
	void updateUIForItem(IntelInfoPlugin plugin);
}
