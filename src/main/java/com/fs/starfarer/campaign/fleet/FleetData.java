package com.fs.starfarer.campaign.fleet;

import java.util.ArrayList;
import java.util.List;

/**
 * The ships of a fleet.
 */
public class FleetData {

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

	public void addFleetMember(FleetMember member) {
		members.add(member);
	}

	public void removeFleetMember(FleetMember member) {
		members.remove(member);
	}

	public int getNumMembers() {
		return members.size();
	}
}
