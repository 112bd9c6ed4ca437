/*
 * Lists the fleet's ships and links each one back to this list, so getFleetData on a member
 * matches where it is listed. getMembers returns the live list; getMembersListCopy is for callers
 * that change membership while iterating.
 */
package com.fs.starfarer.campaign.fleet;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.fleet.FleetDataAPI;

/**
 * The ships of a fleet.
 */
public class FleetData implements FleetDataAPI {

	/** Map units per second of hull speed for each burn level. */
	public static final float SPEED_PER_BURN_LEVEL = 20f;

	private final List<FleetMember> members = new ArrayList<FleetMember>();
	private CampaignFleet fleet;

	/** The fleet these ships are, or null (a cargo's mothballed ships). */
	public CampaignFleet getFleet() {
		return fleet;
	}

	public void setFleet(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public CargoData getCargo() {
		return fleet == null ? null : fleet.getCargo();
	}

	public List<FleetMember> getMembersListCopy() {
		return new ArrayList<FleetMember>(members);
	}

	public List<FleetMember> getMembers() {
		return members;
	}

	/**
	 * There is no duplicate check, so adding a member twice lists it twice.
	 */
	public void addFleetMember(FleetMember member) {
		members.add(member);
		member.setFleetData(this);
	}

	public void removeFleetMember(FleetMember member) {
		// The back link is cleared only if it still points here, so a member already added to
		// another FleetData keeps that link.
		if (members.remove(member) && member.getFleetData() == this) member.setFleetData(null);
	}

	public int getNumMembers() {
		return members.size();
	}

	/** The slowest hull's speed in burn levels; 0 without ships. */
	public float getBurnLevel() {
		float slowest = Float.MAX_VALUE;
		for (FleetMember member : members) {
			// A hull with max speed 100 is burn 5.
			slowest = Math.min(slowest, member.getHullSpec().getMaxSpeed() / SPEED_PER_BURN_LEVEL);
		}
		return slowest == Float.MAX_VALUE ? 0f : slowest;
	}
}
