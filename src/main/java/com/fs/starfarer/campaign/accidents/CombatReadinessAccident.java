/*
 * Produces a MAJOR accident report when a fleet not in AI mode holds a non-fighter ship under 10%
 * combat readiness. That ship must also have repairs suspended, or the fleet's cargo must have no
 * supplies. generate calls assessSeverity first and returns null on NONE. Otherwise it builds an
 * AccidentReport from fixed text and hands it to the inherited applyDefaults and then
 * applyEffects.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;

import java.util.Random;

public class CombatReadinessAccident extends AccidentGenerator {

	public CombatReadinessAccident(FleetData data, CargoData cargo, Random random) {
		super(cargo, data, random);
	}

	public AccidentReport generate(AccidentRisk.AccidentContext context) {
		AccidentRisk.AccidentSeverity severity = assessSeverity(context);
		
		if (severity == AccidentRisk.AccidentSeverity.NONE) {
			// A null report means no accident this time; NONE and MAJOR are the only severities
			// assessSeverity gives.
			return null;
		}
		
		String intro = buildIntro(context, severity);
		
		AccidentReport report = new AccidentReport(severity, intro, getCauseText(context), getAdvice(context));
		applyDefaults(report, true, false, true);
		
		applyEffects(report, true, true, true, 0.5f, 1f);
		
		return report;
	}
	
	private String buildIntro(AccidentRisk.AccidentContext context, AccidentRisk.AccidentSeverity severity) {
		// Both parameters go unused; the fixed text ends with "resulting in " so it reads as the
		// opening of a sentence.
		return "A lack of maintenance and the consequent lack of combat readiness has caused an accident that has resulted in ";
	}

	public AccidentRisk.AccidentSeverity assessSeverity(AccidentRisk.AccidentContext context) {
		AccidentRisk.AccidentSeverity sev = AccidentRisk.AccidentSeverity.NONE;
		
		// A null inner fleet is not treated as AI mode, so its ships are still checked.
		if (fleet.getFleet() != null && fleet.getFleet().isAIMode()) {
			return sev;
		}
		
		// assess each ship individually
		
		boolean hasSupplies = fleet.getCargo() != null && fleet.getCargo().getSupplies() > 0;
		
		// mothballed ships only count when the whole fleet is mothballed
		boolean skipMothballed = true;
		for (FleetMember m : fleet.getMembers()) {
			if (!m.isMothballed()) {
				skipMothballed = false;
				break;
			}
		}
		for (FleetMember m : fleet.getMembers()) {
			// With three ships of which two are mothballed, skipMothballed is false and only the
			// active ship is checked; with all three mothballed, all three are checked.
			if (!skipMothballed && m.isMothballed()) {
				continue;
			}
			
			if (m.isFighterWing()) {
				continue;
			}
			
			if (m.getCR() < 0.1f) {
				// A low-CR ship under repair while supplies remain is spared; once any ship
				// qualifies, the result stays MAJOR for the rest of the loop.
				if (m.isSuspendRepairs() || !hasSupplies)
					sev = AccidentRisk.AccidentSeverity.MAJOR;
			}
		}
		
		return sev;
	}

	public String getCauseText(AccidentRisk.AccidentContext context) {
		return "0% combat readiness";
	}

	public String getTitle() {
		return null;
	}
	
	public float getPenalty() {
		return 0f;
	}

	public String getAdvice(AccidentRisk.AccidentContext context) {
		return "Take steps to restore the combat readiness of your ships as soon as possible. Ships at zero combat " +
		"readiness continue to be in danger of suffering accidents, unless they're already being repaired.";
	}

}
