/*
 * Holds the map's zoom factor, kept between MIN_ZOOM and MAX_ZOOM on every set, and one
 * ControlGroups object that lasts as long as this object.
 */
package com.fs.starfarer.campaign;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.campaign.fleet.FleetMember;

/**
 * The campaign screen's view settings: how far the map is zoomed out; also the player's UI data,
 * the control groups of the player's ships.
 */
public class CampaignUI {

	/** The player's control groups: each a list of fleet members. */
	public static class ControlGroups {
		private final List<List<FleetMember>> groups = new ArrayList<List<FleetMember>>();

		/** The index of the first group the member is in, or -1. */
		public int getGroupIndexForFleetMember(FleetMember member) {
			// The first matching group wins, so a member in groups 1 and 3 gives 1.
			for (int i = 0; i < groups.size(); i++) {
				if (groups.get(i).contains(member)) return i;
			}
			return -1;
		}
	}

	private final ControlGroups controlGroups = new ControlGroups();

	public static final float MIN_ZOOM = 1f;
	public static final float MAX_ZOOM = 3f;

	private float zoomFactor = 1.5f;

	public float getZoomFactor() {
		return zoomFactor;
	}

	public void setZoomFactor(float zoomFactor) {
		// Example: 3.4 is stored as 3 and 0.5 as 1, while the starting value of 1.5 already lies
		// in range.
		this.zoomFactor = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomFactor));
	}

	public ControlGroups getControlGroups() {
		return controlGroups;
	}
}
