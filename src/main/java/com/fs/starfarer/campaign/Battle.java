/*
 * Keeps the fleets of a battle in two lists, one per side. The constructor seats the two fleets
 * that met, and join adds a fleet to a side and gives the fleet a link back to this battle. A
 * newcomer's side comes from pickSide, which puts it against the side it is hostile to, and
 * canJoin also rejects a fleet already in any battle. finish clears each fleet's link to the
 * battle but leaves both lists filled, so the getters still report the last fleets.
 */
package com.fs.starfarer.campaign;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * Fleets that met, on two sides. A fleet hostile to one side and not the other may join the
 * other; the battle ends with finish.
 */
public class Battle implements BattleAPI {

	/**
	 * getSide and getSideFor return these lists themselves, not copies, so any change made through
	 * them changes the battle.
	 */
	private final List<CampaignFleetAPI> sideOne = new ArrayList<CampaignFleetAPI>();
	private final List<CampaignFleetAPI> sideTwo = new ArrayList<CampaignFleetAPI>();

	public Battle(CampaignFleet one, CampaignFleet two) {
		join(one, BattleSide.ONE);
		join(two, BattleSide.TWO);
	}

	/**
	 * After setBattle the fleet's getBattle is no longer null, so canJoin rejects it from then on.
	 */
	public void join(CampaignFleet fleet, BattleSide side) {
		getSide(side).add(fleet);
		fleet.setBattle(this);
	}

	/** The fleets leave the battle. */
	public void finish() {
		// getFleets builds a new list on each call, so clearing links while looping over it is
		// safe from concurrent change.
		for (CampaignFleetAPI fleet : getFleets()) {
			((CampaignFleet) fleet).setBattle(null);
		}
	}

	public List<CampaignFleetAPI> getFleets() {
		List<CampaignFleetAPI> result = new ArrayList<CampaignFleetAPI>(sideOne);
		result.addAll(sideTwo);
		return result;
	}

	public boolean canJoin(CampaignFleetAPI fleet) {
		// Returns false for a fleet hostile to both sides or to neither side, and for a fleet
		// already in any battle, this one included.
		return fleet.getBattle() == null && pickSide(fleet) != BattleSide.NO_JOIN;
	}

	/**
	 * Example: a fleet hostile to a fleet on side two and to none on side one gets ONE. A fleet on
	 * neither side that is hostile to fleets on both sides gets NO_JOIN, and an empty side counts
	 * as not hostile.
	 */
	public BattleSide pickSide(CampaignFleetAPI fleet) {
		if (sideOne.contains(fleet)) return BattleSide.ONE;
		if (sideTwo.contains(fleet)) return BattleSide.TWO;
		boolean hostileToOne = isHostileToAny(fleet, sideOne);
		boolean hostileToTwo = isHostileToAny(fleet, sideTwo);
		if (hostileToTwo && !hostileToOne) return BattleSide.ONE;
		if (hostileToOne && !hostileToTwo) return BattleSide.TWO;
		return BattleSide.NO_JOIN;
	}

	private static boolean isHostileToAny(CampaignFleetAPI fleet, List<CampaignFleetAPI> side) {
		for (CampaignFleetAPI other : side) {
			// Each fleet passed in must be a CampaignFleet, because the cast throws
			// ClassCastException otherwise.
			if (((CampaignFleet) fleet).isHostileTo(other)) return true;
		}
		return false;
	}

	public List<CampaignFleetAPI> getSide(BattleSide side) {
		if (side == BattleSide.ONE) return sideOne;
		if (side == BattleSide.TWO) return sideTwo;
		// NO_JOIN gets a new empty list on each call, so anything added to it is not kept by the
		// battle.
		return new ArrayList<CampaignFleetAPI>();
	}

	public List<CampaignFleetAPI> getOtherSide(BattleSide side) {
		if (side == BattleSide.ONE) return sideTwo;
		if (side == BattleSide.TWO) return sideOne;
		return new ArrayList<CampaignFleetAPI>();
	}

	public List<CampaignFleetAPI> getSideFor(CampaignFleetAPI fleet) {
		if (sideOne.contains(fleet)) return sideOne;
		if (sideTwo.contains(fleet)) return sideTwo;
		// Returns null for a fleet in neither list, and getPrimary accepts that null.
		return null;
	}

	public CampaignFleetAPI getPrimary(List<CampaignFleetAPI> side) {
		// The primary fleet is the first one added to that side, which is the constructor's fleet
		// for sides one and two.
		return side == null || side.isEmpty() ? null : side.get(0);
	}

	public boolean isPlayerInvolved() {
		return isPlayerSide(sideOne) || isPlayerSide(sideTwo);
	}

	public boolean isPlayerSide(List<CampaignFleetAPI> side) {
		for (CampaignFleetAPI fleet : side) {
			if (fleet.isPlayerFleet()) return true;
		}
		return false;
	}

	public boolean isStationInvolved() {
		for (CampaignFleetAPI fleet : getFleets()) {
			if (fleet.isStationMode()) return true;
		}
		return false;
	}
}
