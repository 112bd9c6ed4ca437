/*
 * Turns a head count of crew plus marines above the personnel capacity into an accident that kills
 * part of the excess. assessSeverity passes that count and the capacity, floored at 10, to the
 * inherited severityForRatio. generate returns null on NONE and otherwise sizes the loss from the
 * unfloored excess. It then builds a random intro in buildCause and applies the crew loss before
 * the effects.
 */
package com.fs.starfarer.campaign.accidents;

import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;

import java.util.Random;

public class PersonnelCapacityAccident extends AccidentGenerator {

	public PersonnelCapacityAccident(FleetData data, CargoData cargo, Random random) {
		super(cargo, data, random);
	}

	public AccidentReport generate(AccidentRisk.AccidentContext context) {
		// The excess uses the raw capacity, not the floor of 10 that assessSeverity applies.
		float excess = cargo.getTotalCrew() + cargo.getMarines() - cargo.getMaxPersonnel();
		
		AccidentRisk.AccidentSeverity severity = assessSeverity(context);
		
		if (severity == AccidentRisk.AccidentSeverity.NONE) {
			return null;
		}
		
		
		float offload = 0f;
		// Each severity takes a fraction of the excess but at least a fixed count capped by the
		// excess itself, so a positive excess is never exceeded. An excess of 40 gives 3 for MINOR
		// (2 vs 3), 7 for MAJOR (4 vs 7) and 10 for CRITICAL (10 vs 10), while 200 gives 10, 20
		// and 50. Any other severity leaves offload at 0.
		switch (severity) {
		case MINOR:
			offload = Math.max(excess * 0.05f, Math.min(excess, 3));
			break;
		case MAJOR:
			offload = Math.max(excess * 0.10f, Math.min(excess, 7));
			break;
		case CRITICAL:
			offload = Math.max(excess * 0.25f, Math.min(excess, 10));
			break;
		}
		
		String intro = buildCause(severity);
		
		AccidentReport report = new AccidentReport(severity, intro, getCauseText(context), getAdvice(context));
		
		// Every severity applies a crew loss of offload truncated to int, so 12.5 becomes 12,
		// followed by the same effect values.
		if (severity == AccidentRisk.AccidentSeverity.MINOR) {
			applyCrewLoss(report, (int)offload);
			applyEffects(report, true, true, false, 0.25f, 0.5f);
		} else if (severity == AccidentRisk.AccidentSeverity.MAJOR) {
			applyCrewLoss(report, (int)offload);
			applyEffects(report, true, true, false, 0.25f, 0.5f);
		} else {
			applyCrewLoss(report, (int)offload);
			applyEffects(report, true, true, false, 0.25f, 0.5f);
		}
		return report;
	}
	
	private String buildCause(AccidentRisk.AccidentSeverity severity) {
		String cause = null;
		
		String[] causes = null;
		String[] reasons = null;
		String pickedCause = null;
		String pickedReason = null;
		if (severity == AccidentRisk.AccidentSeverity.MINOR) {
			causes = new String[] {
					"A makeshift life support system ",
					"A vacuum-tight seal in a makeshift crew compartment ",
					"An improvised habitat ",
			};
			
			reasons = new String[] {
					"developed a slow leak in the off hours",
					"required emergency maintenance",
					"suffered a brief malfunction",
			};
			
			// nextDouble is below 1, so the index runs from 0 to length - 1, and a draw of 0.7
			// picks index 2. Cause and reason are drawn independently, giving nine combinations
			// per severity.
			pickedCause = causes[(int)(causes.length * random.nextDouble())];
			pickedReason = reasons[(int)(reasons.length * random.nextDouble())]; 
			
			cause = pickedCause + pickedReason + ", resulting in";

		} else if (severity == AccidentRisk.AccidentSeverity.MAJOR) {
			causes = new String[] {
					"A makeshift life support system ",
					"A vacuum-tight seal in a makeshift crew compartment ",
					"An improvised habitat ",
			};
			
			reasons = new String[] {
					"suffered an extended shutdown",
					"failed unexpectedly",
					"depressurized",
			};
			
			pickedCause = causes[(int)(causes.length * random.nextDouble())];
			pickedReason = reasons[(int)(reasons.length * random.nextDouble())]; 
			
			cause = pickedCause + pickedReason + ", resulting in";
		} else if (severity == AccidentRisk.AccidentSeverity.CRITICAL) {
			causes = new String[] {
					"A makeshift life support system ",
					"A vacuum-tight seal in a makeshift crew compartment ",
					"An improvised habitat ",
			};
			
			reasons = new String[] {
					"suffered a catastrophic depressurization",
					"exploded",
					"failed after exposure to an unexpected burst of radiation",
			};
			
			pickedCause = causes[(int)(causes.length * random.nextDouble())];
			pickedReason = reasons[(int)(reasons.length * random.nextDouble())]; 
			
			cause = pickedCause + pickedReason + ", resulting in";
		}
		// Reached for NONE or any severity without its own lists.
		if (cause == null) {
			cause = "An unknown accident occurred, resulting in";
		}
		
		return cause;
	}

	public AccidentRisk.AccidentSeverity assessSeverity(AccidentRisk.AccidentContext context) {
		float crew = cargo.getTotalCrew() + cargo.getMarines();
		float capacity = cargo.getMaxPersonnel();
		
		
		// With 8 people and a capacity of 4, severityForRatio sees 8 against 10 rather than 4.
		if (capacity < 10) capacity = 10;
		
		return severityForRatio(crew, capacity);
	}

	public String getCauseText(AccidentRisk.AccidentContext context) {
		return "Personnel capacity exceeded";
	}

	
	public String getAdvice(AccidentRisk.AccidentContext context) {
		return "Offload excess crew, or acquire more ships to increase your fleet's personnel capacity";
	}

}
