/*
 * A faction: its names, colours, custom flags and standing with other factions.
 */
package com.fs.starfarer.api.campaign;

import java.awt.Color;

public interface FactionAPI {
	String getId();
	String getDisplayName();
	Color getColor();
	Color getBaseUIColor();
	Color getDarkUIColor();
	/** The name as a sentence uses it, e.g. "the Hegemony". */
	String getDisplayNameWithArticle();
	boolean isHostileTo(FactionAPI other);
	boolean isPlayerFaction();
	boolean getCustomBoolean(String key);
	RepLevel getRelationshipLevel(FactionAPI other);
	/**
	 * Bounds on the standing with other, whose levels are ordered in RepLevel.
	 */
	boolean isAtBest(FactionAPI other, RepLevel level);
	boolean isAtWorst(FactionAPI other, RepLevel level);
}
