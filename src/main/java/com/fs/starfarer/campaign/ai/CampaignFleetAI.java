/*
 * Bundles the four modules of one AI fleet and steps them in a fixed order each time the fleet
 * advances it. The assignment module holds the queue of FleetAssignmentData orders. The strategic
 * module reads the current order and hands targets and destinations to the tactical module. The
 * navigation module ages its avoid entries. Hostility and encounter questions go straight to the
 * tactical module.
 */
package com.fs.starfarer.campaign.ai;

import com.fs.starfarer.api.campaign.CampaignFleetAPI;
import com.fs.starfarer.api.campaign.FleetAssignment;
import com.fs.starfarer.api.campaign.FleetEncounterContextPlugin;
import com.fs.starfarer.api.campaign.JumpPointAPI.JumpDestination;
import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.FleetAssignmentDataAPI;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.campaign.JumpPoint;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * An AI fleet's mind, advanced by the fleet every frame with the time in days: the assignment
 * module keeps its orders, the strategic module carries out the current one, the tactical module
 * deals with the fleets around, and the navigation module steers.
 */
public class CampaignFleetAI implements ModularFleetAIAPI {

	/** A jump point to take, and where through it, to reach another location. */
	public static class JumpPlan {
		public JumpPoint point;
		public JumpDestination dest;
		/** Days before the plan is made again. */
		public float timeLeft;

		public JumpPlan(JumpPoint point, JumpDestination dest) {
			this.point = point;
			this.dest = dest;
		}
	}

	/** An order: what to do, at which entity, for at most so many days, then what to run. */
	public static class FleetAssignmentData implements FleetAssignmentDataAPI {
		public FleetAssignment assignment;
		public SectorEntityToken target;
		public float maxDurationInDays;
		/**
		 * AssignmentModule.advance counts this up, but only while this order is first in the
		 * queue.
		 */
		public float elapsedDays = 0f;
		/**
		 * Run once, after the order has left the queue; may be null.
		 */
		public Runnable onCompletion;

		public FleetAssignmentData(FleetAssignment assignment, SectorEntityToken target, float maxDurationInDays, Runnable onCompletion) {
			this.assignment = assignment;
			this.target = target;
			this.maxDurationInDays = maxDurationInDays;
			this.onCompletion = onCompletion;
		}

		public FleetAssignment getAssignment() {
			return assignment;
		}

		public SectorEntityToken getTarget() {
			return target;
		}
	}

	private final CampaignFleet fleet;
	private final AssignmentModule assignmentModule;
	private final StrategicModule strategicModule;
	private final TacticalModule tacticalModule;
	private final NavigationModule navModule;

	public CampaignFleetAI(CampaignFleet fleet) {
		this.fleet = fleet;
		assignmentModule = new AssignmentModule();
		// The strategic and tactical modules get this AI, and they reach the other modules through
		// it.
		strategicModule = new StrategicModule(fleet, this);
		tacticalModule = new TacticalModule(fleet, this);
		navModule = new NavigationModule(fleet);
	}

	public CampaignFleet getFleet() {
		return fleet;
	}

	/**
	 * The fleet has already converted frame time into days before calling this.
	 */
	public void advance(float days) {
		// Runs first, so expired orders are dropped before the strategic module reads the current
		// order.
		assignmentModule.advance(days);
		strategicModule.advance(days);
		navModule.advance(days);
		// Runs after the strategic module, so it advances with any priority target or travel
		// destination that module set this frame.
		tacticalModule.advance(days);
	}

	public AssignmentModule getAssignmentModule() {
		return assignmentModule;
	}

	public StrategicModule getStrategicModule() {
		return strategicModule;
	}

	public TacticalModule getTacticalModule() {
		return tacticalModule;
	}

	public NavigationModule getNavModule() {
		return navModule;
	}

	public boolean isHostileTo(CampaignFleetAPI other) {
		// Hostility is judged by the tactical module alone.
		return tacticalModule.isHostileTo(other);
	}

	public EncounterOption pickEncounterOption(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		return tacticalModule.pickEncounterOption(context, other);
	}

	public PursuitOption pickPursuitOption(FleetEncounterContextPlugin context, CampaignFleetAPI other) {
		return tacticalModule.pickPursuitOption(context, other);
	}
}
