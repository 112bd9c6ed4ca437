/*
 * Keeps an ordered queue of fleet orders in which only the first one ages. advance adds elapsed
 * days to that order; once they reach its maximum, it removes the order and runs its completion
 * callback, and the next order becomes current. Orders can be queued at the end or pushed to the
 * front, and the first one can be removed directly.
 */
package com.fs.starfarer.campaign.ai;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.AssignmentModulePlugin;

/** The fleet's orders in turn; one is done when its days are up, then the next begins. */
public class AssignmentModule implements AssignmentModulePlugin {

	private final List<CampaignFleetAI.FleetAssignmentData> assignments = new ArrayList<CampaignFleetAI.FleetAssignmentData>();

	public void advance(float days) {
		CampaignFleetAI.FleetAssignmentData current = getCurrentAssignment();
		if (current == null) return;
		// Only the current order's clock runs; a queued order still has zero elapsed days when it
		// becomes current.
		current.elapsedDays += days;
		// With a duration of 2 days and 0.5 days per frame, the order ends on the fourth frame; a
		// zero duration ends on the first advance.
		if (current.elapsedDays >= current.maxDurationInDays) {
			// The order is removed before the callback runs, so inside the callback
			// getCurrentAssignment already returns the next order.
			assignments.remove(current);
			if (current.onCompletion != null) current.onCompletion.run();
		}
	}

	public CampaignFleetAI.FleetAssignmentData getCurrentAssignment() {
		return assignments.isEmpty() ? null : assignments.get(0);
	}

	public boolean isCurrentAssignment(FleetAssignment assignment) {
		// Compares the enum constants by identity, and gives false when the queue is empty.
		return getCurrentAssignment() != null && getCurrentAssignment().getAssignment() == assignment;
	}

	public void addAssignment(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Runnable onCompletion) {
		assignments.add(new CampaignFleetAI.FleetAssignmentData(assignment, target, maxDurationInDays, onCompletion));
	}

	public void addAssignmentAtStart(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Runnable onCompletion) {
		// Pushes the new order ahead of the current one, which keeps its elapsed days while it
		// waits.
		assignments.add(0, new CampaignFleetAI.FleetAssignmentData(assignment, target, maxDurationInDays, onCompletion));
	}

	public void removeFirstAssignment() {
		if (!assignments.isEmpty()) assignments.remove(0);
	}

	public void removeFirstAssignmentIfItIs(FleetAssignment assignment) {
		// Leaves the queue alone unless the first order is of that kind.
		if (isCurrentAssignment(assignment)) removeFirstAssignment();
	}
}
