/*
 * Checks a fleet for accidents each time runDay is called, asking three generators in a fixed
 * order: combat readiness, personnel capacity, then supply shortage. All three share the fleet's
 * fleet data, its cargo and one Random. They also judge the day by the same context, built once at
 * its start.
 */
package com.fs.starfarer.campaign.accidents;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * Runs the accident generators for a fleet once each campaign day: its combat readiness, its
 * personnel capacity and its supplies.
 */
public class AccidentRisk {

	public static enum AccidentSeverity {
		NONE,
		MINOR,
		MAJOR,
		CRITICAL
	}

	/** What the generators judge a day by. */
	public static class AccidentContext {
		public float daysWithoutSupplies;

		public AccidentContext(float daysWithoutSupplies) {
			this.daysWithoutSupplies = daysWithoutSupplies;
		}
	}

	private final CampaignFleet fleet;
	/**
	 * The order of this list is the order in which generators run and in which their reports are
	 * returned.
	 */
	private final List<AccidentGenerator> generators = new ArrayList<AccidentGenerator>();

	public AccidentRisk(CampaignFleet fleet, Random random) {
		this.fleet = fleet;
		generators.add(new CombatReadinessAccident(fleet.getFleetData(), fleet.getCargo(), random));
		generators.add(new PersonnelCapacityAccident(fleet.getFleetData(), fleet.getCargo(), random));
		generators.add(new SupplyShortageAccident(fleet.getFleetData(), fleet.getCargo(), random));
	}

	/** The reports of the accidents of one day; their losses are already applied. */
	public List<AccidentReport> runDay() {
		// Built once, so every generator judges the day by the same days-without-supplies figure.
		AccidentContext context = new AccidentContext(fleet.getLogistics().getDaysWithoutSupplies());
		List<AccidentReport> reports = new ArrayList<AccidentReport>();
		for (AccidentGenerator generator : generators) {
			AccidentReport report = generator.generate(context);
			// A generator returns null when it has no accident, so an empty list means a quiet
			// day.
			if (report != null) reports.add(report);
		}
		return reports;
	}
}
