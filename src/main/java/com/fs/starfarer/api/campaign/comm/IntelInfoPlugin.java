/*
 * An intel item fills its list entry and its small and large descriptions on request. It supplies
 * its icon, tags, sort keys and map location, tracks when the player saw it, and handles its
 * buttons with an optional confirm step.
 */
package com.fs.starfarer.api.campaign.comm;

import java.util.Set;

import com.fs.starfarer.api.campaign.FactionAPI;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.ui.CustomPanelAPI;
import com.fs.starfarer.api.ui.IntelUIAPI;
import com.fs.starfarer.api.ui.SectorMapAPI;
import com.fs.starfarer.api.ui.TooltipMakerAPI;

/** An item of the intel screen: its list entry, descriptions, tags, sort tier and buttons. */
public interface IntelInfoPlugin {

	/**
	 * Where a list entry is drawn: the intel screen, a map tooltip or the messages.
	 */
	public static enum ListInfoMode {
		INTEL,
		MAP_TOOLTIP,
		MESSAGES
	}

	/** Lower tiers are listed first. */
	public static enum IntelSortTier {
		TIER_0,
		TIER_1,
		TIER_2,
		TIER_3
	}

	/** An arrow the map draws for an item. */
	public static class ArrowData {
	}

	void createIntelInfo(TooltipMakerAPI info, ListInfoMode mode);
	/**
	 * The has- methods say whether the matching create- methods should be called.
	 */
	boolean hasSmallDescription();
	void createSmallDescription(TooltipMakerAPI info, float width, float height);
	boolean hasLargeDescription();
	void createLargeDescription(CustomPanelAPI panel, float width, float height);
	String getIcon();
	Set<String> getIntelTags(SectorMapAPI map);
	IntelSortTier getSortTier();
	String getSortString();
	SectorEntityToken getMapLocation(SectorMapAPI map);
	FactionAPI getFactionForUIColors();
	boolean isNew();
	void reportPlayerClickedOn();
	void setPlayerVisibleTimestamp(Long timestamp);
	void reportMadeVisibleToPlayer();
	/**
	 * Says whether a press asks for confirmation; the next three methods supply that prompt and
	 * its two button texts.
	 */
	boolean doesButtonHaveConfirmDialog(Object buttonId);
	void createConfirmationPrompt(Object buttonId, TooltipMakerAPI prompt);
	String getConfirmText(Object buttonId);
	String getCancelText(Object buttonId);
	void buttonPressConfirmed(Object buttonId, IntelUIAPI ui);
	void buttonPressCancelled(Object buttonId, IntelUIAPI ui);
}
