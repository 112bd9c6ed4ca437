package com.fs.starfarer.api.campaign;

/** The campaign's interaction dialog, as rule commands see it. */
public interface InteractionDialogAPI {
	/** The entity the player's fleet is talking to. */
	SectorEntityToken getInteractionTarget();
	/** Closes the dialog; the campaign goes on. */
	void dismiss();
}
