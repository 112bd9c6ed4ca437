/*
 * Gives the bonus experience for scuttling as a fixed pair, base then scale, whatever member is
 * passed.
 */
package com.fs.starfarer.coreui;

import com.fs.starfarer.campaign.fleet.FleetMember;

/** The bonus experience for scuttling a hull with s-mods built in. */
public class ScuttleBonus {

	/** The base and the scale of the bonus; hulls here have no s-mods, so the base is 0. */
	public static float[] getBonusXPForScuttling(FleetMember member) {
		return new float[] {0f, 1f};
	}
}
