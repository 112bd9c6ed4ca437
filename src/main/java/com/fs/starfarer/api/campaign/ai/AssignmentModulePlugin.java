/*
 * Queue operations: append or prepend an assignment with a target, a cap in days and a completion
 * callback, and drop the head.
 */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;

/** The fleet's queue of assignments; the first is the current one. */
public interface AssignmentModulePlugin {
	void advance(float days);
	FleetAssignmentDataAPI getCurrentAssignment();
	boolean isCurrentAssignment(FleetAssignment assignment);
	void addAssignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Runnable onCompletion);
	void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Runnable onCompletion);
	void removeFirstAssignment();
	/**
	 * Drops the head only when it has the given type.
	 */
	void removeFirstAssignmentIfItIs(FleetAssignment assignment);
}
