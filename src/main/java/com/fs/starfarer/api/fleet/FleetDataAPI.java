/*
 * Interface that gives a fleet's members, as a list or as a copy of it, and the fleet's burn
 * level.
 */
package com.fs.starfarer.api.fleet;

import java.util.List;

/** The ships of a fleet. */
public interface FleetDataAPI {
	List<? extends FleetMemberAPI> getMembers();
	List<? extends FleetMemberAPI> getMembersListCopy();
	/** The burn level of the slowest ship. */
	float getBurnLevel();
}
