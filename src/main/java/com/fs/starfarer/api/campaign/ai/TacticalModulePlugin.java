/*
 * Advanced in days, it holds the current target, a timed priority target and a timed travel
 * destination. It reports its mode (fleeing, keeping contact, busy, standing down) and answers
 * battles and encounters.
 */
package com.fs.starfarer.api.campaign.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.BattleAPI;
import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.EncounterOption;
import com.fs.starfarer.api.campaign.ai.CampaignFleetAIAPI.PursuitOption;

/** Picks what the fleet chases, shadows, avoids or flees from, and what it does on contact. */
public interface TacticalModulePlugin {
	void advance(float days);
	SectorEntityToken getTarget();
	void setTarget(SectorEntityToken target);
	void setPriorityTarget(SectorEntityToken target, float duration, boolean followMode);
	/** Where to go while there is no target, for the duration in days. */
	void setTravelDestination(Vector2f travelDest, float duration);
	boolean isFleeing();
	boolean isMaintainingContact();
	boolean isBusy();
	boolean isStandingDown();
	boolean isHostileTo(CampaignFleetAPI other);
	/**
	 * Whether the fleet wants into the battle, told whether the player takes part.
	 */
	boolean wantsToJoin(BattleAPI battle, boolean playerInvolved);
	/**
	 * The same encounter answers the fleet AI interface gives, here coming from the tactical
	 * module.
	 */
	EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other);
	PursuitOption pickPursuitOption(FleetEncounterContextPlugin context, CampaignFleetAPI other);
}
