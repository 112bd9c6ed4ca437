package com.fs.starfarer.api.impl.campaign.shared;

/**
 * Keys for the wormholes among jump points.
 */
public class WormholeManager {
	/** Memory flag of a jump point that is a wormhole. */
	public static final String WORMHOLE = "$wormhole";
}
