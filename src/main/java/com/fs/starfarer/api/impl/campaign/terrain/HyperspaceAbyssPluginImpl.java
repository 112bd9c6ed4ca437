package com.fs.starfarer.api.impl.campaign.terrain;

/** The abyss at the edge of hyperspace. */
public class HyperspaceAbyssPluginImpl {
	/** The abyssal depth past which fleets turn back, unless told they may go in. */
	public static final float DEPTH_THRESHOLD_FOR_FLEETS_FLEEING = 0.5f;
}
