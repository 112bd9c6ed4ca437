/*
 * Two sides held as lists of fleets, with queries for joining, picking a side, a side's primary
 * fleet and whether the player or a station takes part.
 */
package com.fs.starfarer.api.campaign;

import java.util.List;

/**
 * Fleets fighting each other, on two sides; other fleets nearby may join one.
 */
public interface BattleAPI {

	public static enum BattleSide {
		ONE,
		TWO,
		NO_JOIN
	}

	boolean canJoin(CampaignFleetAPI fleet);
	/** The side the fleet would join, or NO_JOIN. */
	BattleSide pickSide(CampaignFleetAPI fleet);
	List<CampaignFleetAPI> getSide(BattleSide side);
	/**
	 * The fleets opposing the given side.
	 */
	List<CampaignFleetAPI> getOtherSide(BattleSide side);
	List<CampaignFleetAPI> getSideFor(CampaignFleetAPI fleet);
	CampaignFleetAPI getPrimary(List<CampaignFleetAPI> side);
	boolean isPlayerInvolved();
	boolean isPlayerSide(List<CampaignFleetAPI> side);
	boolean isStationInvolved();
}
