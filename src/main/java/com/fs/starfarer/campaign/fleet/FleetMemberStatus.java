/*
 * Holds a fixed-length array of part states, each starting at full hull and attached; the
 * constructor sets the length once.
 */
package com.fs.starfarer.campaign.fleet;

/**
 * The state of each part of a fleet member: the hull at 0 and its modules after it, or each craft
 * of a fighter wing.
 */
public class FleetMemberStatus {

	public static class PartStatus {
		private float hullFraction = 1f;
		private boolean detached = false;

		public float getHullFraction() {
			return hullFraction;
		}

		public void setHullFraction(float hullFraction) {
			this.hullFraction = hullFraction;
		}

		public boolean isDetached() {
			return detached;
		}
	}

	private final PartStatus [] parts;

	public FleetMemberStatus(int length) {
		parts = new PartStatus[length];
		for (int i = 0; i < length; i++) parts[i] = new PartStatus();
	}

	public int getStatusLength() {
		return parts.length;
	}

	public PartStatus getStatus(int index) {
		// An index outside 0 to getStatusLength() - 1 throws ArrayIndexOutOfBoundsException.
		return parts[index];
	}
}
