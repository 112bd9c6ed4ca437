/*
 * Each advance first ages the do-not-attack list, then acts on the assignment module's current
 * order. It gives instructions only by calling the tactical module and never moves the fleet
 * itself. Patrols keep their circle state in the fleet's memory, so the radius and heading carry
 * over between calls until their keys expire. With no current order, it only ages the list.
 */
package com.fs.starfarer.campaign.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.campaign.SectorEntityToken;
import com.fs.starfarer.api.campaign.ai.FleetAssignmentDataAPI;
import com.fs.starfarer.api.campaign.ai.ModularFleetAIAPI;
import com.fs.starfarer.api.campaign.ai.StrategicModulePlugin;
import com.fs.starfarer.api.campaign.rules.MemoryAPI;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.api.util.TimeoutTracker;
import com.fs.starfarer.campaign.fleet.CampaignFleet;

/**
 * Carries out the current assignment: a patrol circles the assignment's entity, an intercept or
 * a follow makes its entity the tactical module's priority target. Fleets on the do-not-attack
 * list are not engaged.
 */
public class StrategicModule implements StrategicModulePlugin {

	public static final float PATROL_MIN_RADIUS = 1000f;
	public static final float PATROL_MAX_RADIUS = 2000f;

	private final CampaignFleet fleet;
	private final ModularFleetAIAPI ai;
	private final TimeoutTracker<SectorEntityToken> doNotAttack = new TimeoutTracker<SectorEntityToken>();

	public StrategicModule(CampaignFleet fleet, ModularFleetAIAPI ai) {
		this.fleet = fleet;
		this.ai = ai;
	}

	public void advance(float days) {
		doNotAttack.advance(days);
		FleetAssignmentDataAPI assignment = ai.getAssignmentModule().getCurrentAssignment();
		if (assignment == null) return;
		SectorEntityToken target = assignment.getTarget();
		// A target in another location is treated as absent.
		boolean targetHere = target != null && target.getContainingLocation() == fleet.getContainingLocation();
		switch (assignment.getAssignment()) {
		case PATROL_SYSTEM:
			// With no target in this location, the patrol circles the location's origin.
			Vector2f center = targetHere ? target.getLocation() : new Vector2f();
			// The patrol radius lies between 1000 and 2000 and is kept for 2 to 4 days.
			doCircularPatrol(fleet, ai, center, "$ai_patrolDir", "$ai_patrolDist", 2f, 4f, PATROL_MIN_RADIUS, PATROL_MAX_RADIUS);
			break;
		case INTERCEPT:
		case FOLLOW:
			if (targetHere && target.isAlive()) {
				// The last argument is true only for FOLLOW; a dead target, or one in another
				// location, is left alone.
				ai.getTacticalModule().setPriorityTarget(target, 0.1f, assignment.getAssignment() == com.fs.starfarer.api.campaign.FleetAssignment.FOLLOW);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the fleet around a circle about the point: the radius, between minDist and maxDist,
	 * is kept under distKey for minDur to maxDur days; the angle of the point on the circle it
	 * heads for is kept under dirKey, and moves on by 45 degrees whenever the fleet gets there.
	 * The point becomes the tactical module's travel destination.
	 */
	public static void doCircularPatrol(CampaignFleet fleet, ModularFleetAIAPI ai, Vector2f center, String dirKey, String distKey,
			float minDur, float maxDur, float minDist, float maxDist) {
		MemoryAPI memory = fleet.getMemoryWithoutUpdate();
		// Drawn from Math.random on every call, but used only for new expiries.
		float duration = minDur + (maxDur - minDur) * (float) Math.random();
		// The radius is drawn only when its key is absent, so it holds until that memory entry
		// expires.
		if (!memory.contains(distKey)) {
			memory.set(distKey, minDist + (maxDist - minDist) * (float) Math.random(), duration);
		}
		float dist = memory.getFloat(distKey);
		// Without a stored angle, the first point lies on the fleet's own side of the centre, so
		// the patrol does not start by crossing the circle.
		float angle = memory.contains(dirKey) ? memory.getFloat(dirKey) : Misc.getAngleInDegrees(center, fleet.getLocation());
		Vector2f point = pointOnCircle(center, angle, dist);
		// Arrival means being within the fleet's radius plus 100: a fleet of radius 20 moves on
		// once it is 120 units from the point, and eight such steps take it once around.
		if (Misc.getDistance(fleet.getLocation(), point) < fleet.getRadius() + 100f) {
			angle += 45f;
			point = pointOnCircle(center, angle, dist);
		}
		// Keeps whichever expiry is later, so a fleet that keeps patrolling keeps its heading.
		memory.set(dirKey, angle, Math.max(duration, memory.getExpire(dirKey)));
		ai.getTacticalModule().setTravelDestination(point, 0.1f);
	}

	private static Vector2f pointOnCircle(Vector2f center, float angle, float dist) {
		Vector2f point = Misc.getUnitVectorAtDegreeAngle(angle);
		point.scale(dist);
		// The result is written into the unit vector, so no extra vector is created.
		return Vector2f.add(point, center, point);
	}

	public TimeoutTracker<SectorEntityToken> getDoNotAttack() {
		return doNotAttack;
	}

	public boolean isAllowedToEngage(SectorEntityToken other) {
		// Engaging is allowed unless the entity is on the do-not-attack list.
		return !doNotAttack.contains(other);
	}

	public boolean isAllowedToEvade(SectorEntityToken other) {
		return true;
	}
}
