/*
 * Raises maintenance accidents from the number of days a fleet has gone without supplies.
 * assessSeverity maps that count to a severity, and generate returns null for NONE. Otherwise
 * generate picks an intro and then spends the damage. MINOR hits ships, cargo or crew, MAJOR hits
 * ships or cargo after the inherited defaults, and CRITICAL kills a share of the crew. Every
 * severity ends with the same applyEffects call.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class SupplyShortageAccident extends AccidentGenerator {

	public SupplyShortageAccident(FleetData data, CargoData cargo, Random random) {
		super(cargo, data, random);
	}

	public AccidentReport generate(AccidentRisk.AccidentContext context) {
		AccidentRisk.AccidentSeverity severity = assessSeverity(context);
		
		if (severity == AccidentRisk.AccidentSeverity.NONE) {
			return null;
		}
		
		String intro = buildIntro(severity);
		
		AccidentReport report = new AccidentReport(severity, intro, getCauseText(context), getAdvice(context));
		
		if (severity == AccidentRisk.AccidentSeverity.MINOR) {
			// Roughly a third each: above 0.66 damages ships, above 0.33 damages cargo, else crew
			// is lost.
			float rand = random.nextFloat();
			if (rand > 0.66f) {
				// Between 2.5% and just under 5% of the fleet's ships, at least 1: one ship in a
				// fleet of fewer than 20. (Cargo damage below goes by max cargo capacity, e.g. a
				// capacity of 400 gives 10 to 19 units.)
				int num = (int)(fleet.getNumMembers() * (0.025f + random.nextFloat() * 0.025f));
				if (num < 1) num = 1;
				damageShips(report, num);
			} else if (rand > 0.33f) {
				int num = (int)(cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (num < 1) num = 1;
				damageCargo(report, num);
			} else {
				// From 1% to just under 2% of crew, at least 1: 150 crew gives 1.5 to just under
				// 3, truncated to 1 or 2.
				int num = (int)(cargo.getTotalCrew() * (0.01f + random.nextFloat() * 0.01f));
				if (num < 1) num = 1;
				applyCrewLoss(report, num);
			}
			applyEffects(report, true, true, true, 0.25f, 0.5f);
		} else if (severity == AccidentRisk.AccidentSeverity.MAJOR) {
			// Only MAJOR calls applyDefaults, and it does so before its damage; MAJOR has no
			// crew-loss branch of its own.
			applyDefaults(report, true, true, true);
			// Even odds between ship damage and cargo damage, sized as in MINOR.
			if (random.nextFloat() > 0.5f) {
				int num = (int)(fleet.getNumMembers() * (0.025f + random.nextFloat() * 0.025f));
				if (num < 1) num = 1;
				damageShips(report, num);
			} else {
				int num = (int)(cargo.getMaxCapacity() * (0.025f + random.nextFloat() * 0.025f));
				if (num < 1) num = 1;
				damageCargo(report, num);
			}
			applyEffects(report, true, true, true, 0.25f, 0.5f);
		} else {
			// the loss grows with the days spent without supplies, up to all crew at 40 days
			applyCrewLossFraction(report, Math.min(1f, Math.max(0f, (context.daysWithoutSupplies - 10f)/30f)));
			applyEffects(report, true, true, true, 0.25f, 0.5f);
		}
		return report;
	}

	private String buildIntro(AccidentRisk.AccidentSeverity severity) {
		String[] intros = null;
		if (severity == AccidentRisk.AccidentSeverity.MINOR) {
			intros = new String[] {
					"A lack of supplies to perform routine maintenance caused an accident that resulted in",
			};
			
		} else if (severity == AccidentRisk.AccidentSeverity.MAJOR) {
			intros = new String[] {
					"A lack of supplies to perform priority maintenance caused an accident that resulted in",
			};
			
		} else {
			intros = new String[] {
					"A lack of supplies to perform emergency maintenance caused an accident that resulted in",
			};
			
		}
		
		// Each list has one entry, so the index is always 0, yet the call still draws from random
		// and so shifts every later draw in generate.
		return intros[(int)(intros.length * random.nextDouble())];
	}

	public AccidentRisk.AccidentSeverity assessSeverity(AccidentRisk.AccidentContext context) {
		AccidentRisk.AccidentSeverity severity = AccidentRisk.AccidentSeverity.NONE;

		// The thresholds are strict: exactly 5 days is NONE, exactly 10 is MINOR, exactly 15 is
		// MAJOR.
		if (context.daysWithoutSupplies > 15) {
			// CRITICAL starts at 16 days, where the crew-loss fraction (days - 10) / 30 is 0.2. At
			// 25 days it is 0.5, and from 40 days on it stays at 1.
			severity = AccidentRisk.AccidentSeverity.CRITICAL;
		} else if (context.daysWithoutSupplies > 10) {
			severity = AccidentRisk.AccidentSeverity.MAJOR;
		} else if (context.daysWithoutSupplies > 5) {
			severity = AccidentRisk.AccidentSeverity.MINOR;
		}
		
		return severity;
	}

	public String getCauseText(AccidentRisk.AccidentContext context) {
		return "Lack of supplies";
	}

	public String getAdvice(AccidentRisk.AccidentContext context) {
		return "Procure additional supplies, or scuttle one of your ships for supplies if no better means are available";
	}

}
