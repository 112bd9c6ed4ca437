package com.fs.starfarer.campaign.fleet;

import java.util.ArrayList;
import java.util.List;

/**
 * The ships of a fleet.
 */
public class FleetData {

	private final List<FleetMember> members = new ArrayList<FleetMember>();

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
