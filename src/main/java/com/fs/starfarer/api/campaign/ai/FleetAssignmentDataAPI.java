/*
 * Reads one queued assignment's type and target.
 */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.SectorEntityToken;

/** An assignment a fleet carries out: what, at which entity, for how long. */
public interface FleetAssignmentDataAPI {
	FleetAssignment getAssignment();
	SectorEntityToken getTarget();
}
