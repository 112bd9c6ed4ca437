/*
 * Accumulates elapsed days. For each whole day completed, it charges the fleet's daily supplies
 * and then spends what remains on CR recovery. Per-hull tables indexed by HullSize ordinal supply
 * the daily use, cargo and personnel figures used here and by CargoData.
 */
package com.fs.starfarer.campaign.fleet;

import java.util.List;

import com.fs.starfarer.api.combat.ShipAPI.HullSize;

/**
 * A fleet's upkeep: each day its ships use supplies by their size; a day whose supplies run short
 * counts towards the days without supplies, which accidents are judged by. Then its ships that are
 * neither mothballed nor with repairs suspended recover CR with what supplies are left. Cargo and
 * personnel capacity also go by hull size.
 */
public class LogisticsModule {

	/** By HullSize ordinal: DEFAULT, FIGHTER, FRIGATE, DESTROYER, CRUISER, CAPITAL_SHIP. */
	private static final float [] SUPPLIES_PER_DAY = {0f, 0.25f, 1f, 2f, 4f, 8f};
	private static final float [] CARGO = {0f, 0f, 30f, 60f, 150f, 300f};
	private static final float [] PERSONNEL = {0f, 5f, 30f, 60f, 150f, 350f};
	/** Mothballed ships use a fifth of their supplies. */
	public static final float MOTHBALLED_MULT = 0.2f;

	private final CampaignFleet fleet;
	private float dayFraction = 0f;
	private float daysWithoutSupplies = 0f;

	public LogisticsModule(CampaignFleet fleet) {
		this.fleet = fleet;
	}

	public static float getSupplyUsePerDay(FleetMember member) {
		float use = SUPPLIES_PER_DAY[member.getHullSpec().getHullSize().ordinal()];
		// A mothballed cruiser uses 4 * 0.2 = 0.8 supplies a day.
		return member.isMothballed() ? use * MOTHBALLED_MULT : use;
	}

	/** Supplies a day of CR recovery takes: the hull's daily supplies, mothballed or not. */
	public static float getRecoverySupplyUsePerDay(FleetMember member) {
		return SUPPLIES_PER_DAY[member.getHullSpec().getHullSize().ordinal()];
	}

	public static float getCargoCapacity(FleetMember member) {
		return CARGO[member.getHullSpec().getHullSize().ordinal()];
	}

	public static float getPersonnelCapacity(FleetMember member) {
		return PERSONNEL[member.getHullSpec().getHullSize().ordinal()];
	}

	public float getTotalSupplyUsePerDay() {
		float total = 0f;
		for (FleetMember m : fleet.getFleetData().getMembers()) total += getSupplyUsePerDay(m);
		return total;
	}

	public float getDaysWithoutSupplies() {
		return daysWithoutSupplies;
	}

	/** Counts the days; returns how many whole days ended, after taking their supplies. */
	public int advance(float days) {
		// Fractions carry over: 0.7 already held plus 2.5 more days ends 3 days and keeps 0.2.
		dayFraction += days;
		int ended = 0;
		while (dayFraction >= 1f) {
			dayFraction -= 1f;
			ended++;
			endDay();
		}
		return ended;
	}

	private void endDay() {
		CargoData cargo = fleet.getCargo();
		float use = getTotalSupplyUsePerDay();
		// A short day takes whatever supplies are left and adds one to the count, while a fully
		// supplied day resets the count to 0.
		if (cargo.getSupplies() >= use) {
			cargo.removeCommodity(CargoData.SUPPLIES, use);
			daysWithoutSupplies = 0f;
		} else {
			cargo.removeCommodity(CargoData.SUPPLIES, cargo.getSupplies());
			daysWithoutSupplies++;
		}
		// repairs and recovery: a day's CR for the day's recovery supplies, logistical priority first
		List<FleetMember> members = fleet.getFleetData().getMembersListCopy();
		// The sort is stable, so priority members come first and each group keeps fleet order
		// while drawing on the remaining supplies.
		members.sort((a, b) -> Boolean.compare(b.isLogisticalPriority(), a.isLogisticalPriority()));
		for (FleetMember m : members) {
			if (m.isMothballed() || m.isSuspendRepairs()) continue;
			float days = Math.min(1f, m.getRepairTracker().getRemainingRepairAndRecoveryTimeIgnoringLR());
			// Supplies limit the fraction of a day served: a destroyer, which takes 2 a day, with
			// 1 supply left is served 0.5 day and gains 0.025 CR.
			float served = Math.min(days, cargo.getSupplies() / getRecoverySupplyUsePerDay(m));
			if (served <= 0f) continue;
			cargo.removeCommodity(CargoData.SUPPLIES, served * getRecoverySupplyUsePerDay(m));
			// A member served in full gains a whole day's 0.05, clamped at MAX_CR. For example,
			// with 7 supplies a destroyer at CR 0.5 pays 2 and reaches 0.55.
			m.getRepairTracker().setCR(Math.min(FleetMember.MAX_CR, m.getCR() + (served < days ? served : 1f) * FleetMember.RECOVERY_PER_DAY));
		}
	}
}
