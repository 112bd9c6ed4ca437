/*
 * Base class for accident kinds: subclasses implement assessSeverity and generate. The helpers
 * only record losses in an AccidentReport, and each one counts what is already recorded so that
 * repeated calls never record more than the cargo holds. applyEffects then takes the recorded
 * losses from the cargo and the ships. All randomness comes from one Random.
 */
package com.fs.starfarer.campaign.accidents;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.fs.starfarer.api.util.WeightedRandomPicker;
import com.fs.starfarer.campaign.fleet.CargoData;
import com.fs.starfarer.campaign.fleet.FleetData;
import com.fs.starfarer.campaign.fleet.FleetMember;

/**
 * Judges one kind of accident for a fleet and writes its report: the losses are recorded first
 * (crew, cargo, ships), then applyEffects takes them from the fleet and its cargo.
 */
public abstract class AccidentGenerator {

	protected final CargoData cargo;
	protected final FleetData fleet;
	protected final Random random;

	public AccidentGenerator(CargoData cargo, FleetData fleet, Random random) {
		this.cargo = cargo;
		this.fleet = fleet;
		// Passing a Random makes outcomes repeatable, while null gets a fresh unseeded one.
		this.random = random == null ? new Random() : random;
	}

	public abstract AccidentReport generate(AccidentRisk.AccidentContext context);

	public abstract AccidentRisk.AccidentSeverity assessSeverity(AccidentRisk.AccidentContext context);

	/** Over 1 is MINOR, over 1.25 MAJOR, over 1.5 CRITICAL. */
	protected AccidentRisk.AccidentSeverity severityForRatio(float amount, float capacity) {
		// An amount of 130 against a capacity of 100 gives a ratio of 1.3, which is MAJOR. A
		// capacity of 0 gives infinity for any positive amount, which is CRITICAL, and NaN for an
		// amount of 0, which fails every comparison and is NONE.
		float ratio = amount / capacity;
		if (ratio > 1.5f) return AccidentRisk.AccidentSeverity.CRITICAL;
		if (ratio > 1.25f) return AccidentRisk.AccidentSeverity.MAJOR;
		if (ratio > 1f) return AccidentRisk.AccidentSeverity.MINOR;
		return AccidentRisk.AccidentSeverity.NONE;
	}

	/**
	 * The losses every accident of the report's severity brings: a share of the crew (1%, 3%, 10%),
	 * of the cargo capacity (2%, 5%, 10%) and one ship damaged (two when critical).
	 */
	protected void applyDefaults(AccidentReport report, boolean crew, boolean cargoDamage, boolean ships) {
		// The severity's ordinal indexes the four-entry tables below. Example: at ordinal 2 with
		// 150 crew, 150 × 0.03 = 4.5, which truncates to 4 crew.
		int level = report.getSeverity().ordinal();
		// The floor of 1 means at least one unit is always asked for, even at ordinal 0.
		// applyCrewLoss and damageCargo still cap it at what is left.
		if (crew) applyCrewLoss(report, Math.max(1, (int) (cargo.getTotalCrew() * new float [] {0f, 0.01f, 0.03f, 0.1f}[level])));
		if (cargoDamage) damageCargo(report, Math.max(1, (int) (cargo.getMaxCapacity() * new float [] {0f, 0.02f, 0.05f, 0.1f}[level])));
		// An ordinal of 3 or more damages two ships; any lower ordinal damages one.
		if (ships) damageShips(report, level >= 3 ? 2 : 1);
	}

	/** Records the loss of up to num crew. */
	protected void applyCrewLoss(AccidentReport report, int num) {
		// The loss is capped at crew not yet recorded: with 10 crew and 8 already recorded, at
		// most 2 more can be lost.
		int crew = Math.min(num, (int) cargo.getTotalCrew() - report.getCrewLost());
		if (crew > 0) report.addCrewLost(crew);
	}

	protected void applyCrewLossFraction(AccidentReport report, float fraction) {
		// The count truncates: a fraction of 0.05 of 30 crew is 1.5, which records 1.
		applyCrewLoss(report, (int) (cargo.getTotalCrew() * fraction));
	}

	/** Records up to num units lost from the cargo's goods (not its crew or marines), by weight of each. */
	protected void damageCargo(AccidentReport report, int num) {
		WeightedRandomPicker<String> picker = new WeightedRandomPicker<String>();
		for (String id : cargo.getCommodityIds()) {
			if (id.equals(CargoData.CREW) || id.equals(CargoData.MARINES)) continue;
			// Each good is weighted by the amount left after earlier recorded losses, and a good
			// with less than one unit left cannot be picked.
			float left = cargo.getCommodityQuantity(id) - report.getCargoLost().getOrDefault(id, 0);
			if (left >= 1) picker.add(id, left);
		}
		String id = picker.pick(random);
		// Nothing is recorded when the picker returns no id.
		if (id == null) return;
		int left = (int) cargo.getCommodityQuantity(id) - report.getCargoLost().getOrDefault(id, 0);
		// The whole loss from one call falls on a single good, capped at what is left of it.
		report.addCargoLost(id, Math.min(num, left));
	}

	/** The ships an accident can hit: no fighter wings, and no mothballed ships unless all are. */
	protected List<FleetMember> getCountedMembers() {
		boolean allMothballed = true;
		// allMothballed also stays true when the fleet has no members.
		for (FleetMember m : fleet.getMembers()) allMothballed &= m.isMothballed();
		List<FleetMember> result = new ArrayList<FleetMember>();
		for (FleetMember m : fleet.getMembers()) {
			if (m.isFighterWing() || (m.isMothballed() && !allMothballed)) continue;
			result.add(m);
		}
		return result;
	}

	/** Records damage to num ships not hit yet, those with less CR the likelier. */
	protected void damageShips(AccidentReport report, int num) {
		WeightedRandomPicker<FleetMember> picker = new WeightedRandomPicker<FleetMember>();
		members:
		for (FleetMember m : getCountedMembers()) {
			for (ShipLoss loss : report.getShipLosses()) if (loss.getMember() == m) continue members;
			// The weight is 1.1 - CR, so a ship at CR 1 weighs 0.1 and a ship at CR 0 weighs 1.1,
			// eleven times likelier to be hit.
			picker.add(m, 1.1f - m.getCR());
		}
		for (int i = 0; i < num && !picker.isEmpty(); i++) {
			FleetMember m = picker.pick(random);
			// Each picked ship is removed from the picker, so no ship is damaged twice in one
			// call.
			picker.remove(m);
			report.getShipLosses().add(new ShipLoss(ShipLoss.ShipLossType.DAMAGED, m));
		}
	}

	/**
	 * Takes the report's losses from the fleet: crew and cargo from its cargo, and each damaged
	 * ship loses between crMin and crMax of its CR (its line then names the CR lost, unless it had
	 * none).
	 */
	protected void applyEffects(AccidentReport report, boolean crew, boolean cargoDamage, boolean ships, float crMin, float crMax) {
		if (crew) cargo.removeCommodity(CargoData.CREW, report.getCrewLost());
		if (cargoDamage) {
			for (Map.Entry<String, Integer> e : report.getCargoLost().entrySet()) cargo.removeCommodity(e.getKey(), e.getValue());
		}
		if (!ships) return;
		for (ShipLoss loss : report.getShipLosses()) {
			FleetMember m = loss.getMember();
			if (loss.getType() == ShipLoss.ShipLossType.DESTROYED) {
				// Destroyed ships leave the fleet entirely. The helpers above record only DAMAGED
				// losses.
				fleet.removeFleetMember(m);
				continue;
			}
			// The loss is a fraction of the ship's current CR: at CR 0.8 with crMin 0.1 and crMax
			// 0.3, it loses between 0.08 and 0.24.
			float lost = m.getCR() * (crMin + random.nextFloat() * (crMax - crMin));
			if (lost <= 0f) continue;
			m.setCR(m.getCR() - lost);
			loss.setCrLost(lost);
		}
	}
}
