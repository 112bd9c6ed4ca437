/*
 * Supplies a ship loss's title, description and member, and AccidentReport.getText uses the
 * description as one part of its sentence.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.FleetMember;

/** A ship's line in an accident report. */
public interface ShipLossSource {
	String getTitle();
	String getDescription();
	FleetMember getMember();
}
