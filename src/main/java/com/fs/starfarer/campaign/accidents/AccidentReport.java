/*
 * Collects one accident's severity, wording and losses so that getText can build a single sentence
 * from them. Losses are added after construction and only accumulate. Cargo amounts of the same
 * commodity are summed. The text names crew first, then cargo in the order each commodity was
 * first lost, then each ship loss's description.
 */
package com.fs.starfarer.campaign.accidents;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What an accident did: its severity and wording, the crew and cargo lost and the ships hit.
 */
public class AccidentReport {

	private final AccidentRisk.AccidentSeverity severity;
	private final String intro;
	private final String cause;
	private final String advice;
	private int crewLost = 0;
	/**
	 * Insertion order is kept, so getText names cargo in the order it was first added.
	 */
	private final Map<String, Integer> cargoLost = new LinkedHashMap<String, Integer>();
	private final List<ShipLoss> shipLosses = new ArrayList<ShipLoss>();

	public AccidentReport(AccidentRisk.AccidentSeverity severity, String intro, String cause, String advice) {
		this.severity = severity;
		this.intro = intro;
		this.cause = cause;
		this.advice = advice;
	}

	public AccidentRisk.AccidentSeverity getSeverity() {
		return severity;
	}

	public String getCause() {
		return cause;
	}

	public String getAdvice() {
		return advice;
	}

	public int getCrewLost() {
		return crewLost;
	}

	/**
	 * Adds to the running total: 3 and then 2 gives 5.
	 */
	public void addCrewLost(int crew) {
		crewLost += crew;
	}

	public Map<String, Integer> getCargoLost() {
		// Returns the live map, not a copy.
		return cargoLost;
	}

	public void addCargoLost(String commodity, int quantity) {
		// Adding the same commodity twice sums it: fuel 4 and then fuel 6 leaves one entry of 10.
		cargoLost.merge(commodity, quantity, Integer::sum);
	}

	public List<ShipLoss> getShipLosses() {
		// Returns the live list, and ship losses are added through it.
		return shipLosses;
	}

	/** The intro followed by every loss, e.g. "... resulted in the loss of 3 crew and damage to the Lancer." */
	public String getText() {
		List<String> parts = new ArrayList<String>();
		if (crewLost > 0) parts.add("the loss of " + crewLost + " crew");
		for (Map.Entry<String, Integer> e : cargoLost.entrySet()) {
			parts.add("the loss of " + e.getValue() + " units of " + e.getKey());
		}
		for (ShipLossSource loss : shipLosses) parts.add(loss.getDescription());
		// With nothing lost, the sentence still ends, as the intro plus "no losses".
		if (parts.isEmpty()) parts.add("no losses");
		String losses = parts.get(0);
		for (int i = 1; i < parts.size(); i++) {
			// Parts are joined with commas, with " and " before the last: parts a, b and c give
			// "a, b and c", and a single part stands alone.
			losses += (i == parts.size() - 1 ? " and " : ", ") + parts.get(i);
		}
		// Trimming keeps exactly one space between the intro and the losses.
		return intro.trim() + " " + losses + ".";
	}
}
