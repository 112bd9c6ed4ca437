/*
 * The fleet AI's entry point. It advances in days, judges hostility, and answers encounters with
 * an EncounterOption and pursuits with a PursuitOption.
 */
package com.fs.starfarer.api.campaign.ai;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;

/**
 * A fleet's AI: what it thinks of other fleets and what it does when it meets one.
 */
public interface CampaignFleetAIAPI {

	public static enum EncounterOption {
		ENGAGE,
		DISENGAGE,
		HOLD,
		HOLD_VS_STRONGER
	}

	/**
	 * LET_THEM_GO is the choice to neither pursue nor harry.
	 */
	public static enum PursuitOption {
		PURSUE,
		HARRY,
		LET_THEM_GO
	}

	public static enum ActionType {
		HOSTILE,
		CANCEL
	}

	public static enum InitialBoardingResponse {
		ENGAGE,
		LET_IT_GO
	}

	public static enum BoardingActionDecision {
		BOARD,
		ABORT
	}

	void advance(float days);
	boolean isHostileTo(CampaignFleetAPI other);
	EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other);
	PursuitOption pickPursuitOption(FleetEncounterContextPlugin context, CampaignFleetAPI other);
}
