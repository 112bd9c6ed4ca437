/*
 * Checked per fleet member and direction: whether a transfer is illegal, the text saying why along
 * with its highlights, and whether the transfer is free.
 */
package com.fs.starfarer.api.campaign;

import com.fs.starfarer.api.fleet.FleetMemberAPI;
import com.fs.starfarer.api.util.Highlights;

/** The rules of a part of a market: what may change hands there, and whether it is paid for. */
public interface SubmarketPlugin {

	/**
	 * The direction of a ship transfer, seen from the player.
	 */
	public static enum TransferAction {
		PLAYER_BUY,
		PLAYER_SELL,
	}

	boolean isIllegalOnSubmarket(FleetMemberAPI member, TransferAction action);
	/** Why the transfer is not allowed. */
	String getIllegalTransferText(FleetMemberAPI member, TransferAction action);
	/** Highlights for that text, or null to highlight all of it. */
	Highlights getIllegalTransferTextHighlights(FleetMemberAPI member, TransferAction action);
	/** Ships are given and taken for nothing (storage) rather than bought and sold. */
	boolean isFreeTransfer();
}
