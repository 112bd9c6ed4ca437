/*
 * Decides, each time chooseManeuver is called, how one combat ship should move: it returns a
 * ManeuverPlan holding a maneuver and priority, a plan holding only a ship to attack, or null.
 * Ship AI flags for escorting another ship or camping a location are checked first, then escorting
 * the wing's carrier, then the fleet orders that the task manager holds for this ship's deployed
 * fleet member. Combat-task orders go through chooseOrderManeuver, which weighs distance to the
 * task target, enemies counted in a cone, the threat evaluator and nearby friendly ships. Along
 * the way it sets the holding field and writes the MOVEMENT_DEST and
 * MOVEMENT_DEST_WHILE_SIDETRACKED flags on the ship.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.CombatFleetManagerAPI;
import com.fs.starfarer.api.combat.ShipAPI.HullSize;
import com.fs.starfarer.api.combat.ShipHullSpecAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.api.util.Misc;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatFleetManager.DeployedMember;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.ai.movement.maneuvers.EscortTargetManeuverV3;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver.ManeuverAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.MoveToLocationManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.RetreatManeuver;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.CombatTask.CombatTaskType;
import com.fs.starfarer.combat.tasks.CombatTaskManager;
import com.fs.starfarer.combat.tasks.FleetOrders;
import com.fs.starfarer.prototype.Utils;

import java.util.ArrayList;
import java.util.List;

import org.lwjgl.util.vector.Vector2f;

public class CombatTaskAI {
	public static final float ESCORT_RANGE = 1750f;
	/**
	 * Also the base for a 1500 radius (CLOSE_RANGE + 500), used for the enemy cone count and for
	 * clearing closeRangeFlag.
	 */
	public static final float CLOSE_RANGE = 1000f;
	// The ship we're moving
	private Ship ship;
	// Used for retreating and escorting
	private ShipNavigator movementModule;
	// We need this as a context for AI behaviour, such as the "should we advance?" algorithms
	private ManeuverAI aiContext;

	private boolean deployedChecked = false;
	// The deployed member knows the fleet member assigned to this ship
	private DeployedMember deployedMember;
	// Lets us query for orders
	private CombatTaskManager taskManager;
	// We'll grab the taskManager from here
	private CombatFleetManager fleetManager;
	// Passed to escort maneuvers
	private final AttackAIModule attackModule;

	// True when the orders tell us to hold instead of moving
	private boolean holding = false;

	// Cleared once the task target is far away
	private boolean closeRangeFlag = false;

	private boolean isCarrier = false;

	/**
	 * The fleet manager comes from the ship's original owner, and the task manager is chosen by
	 * whether the ship is an ally; the deployed member may not be found yet here, so lookup is
	 * retried later.
	 */
	public CombatTaskAI(Ship ship, ShipNavigator movementModule, AttackAIModule attackModule, ManeuverAI aiContext) {
		this.ship = ship;
		this.movementModule = movementModule;
		this.attackModule = attackModule;
		this.aiContext = aiContext;
		fleetManager = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner());
		taskManager = fleetManager.getTaskManager(ship.isAlly());
		refreshDeployedMember();
	}

	/**
	 * Retries the lookup on every call while deployedMember is still null; once found it is kept
	 * for the life of this object.
	 */
	private DeployedMember getDeployedMember() {
		refreshDeployedMember();
		return deployedMember;
	}

	/**
	 * Only looks up while nothing is cached, and copies the carrier status from the fleet member
	 * at the moment it is found.
	 */
	private void refreshDeployedMember() {
		if (fleetManager != null && deployedMember == null) {
			deployedMember = fleetManager.getDeployedFleetMember(ship);
			if (deployedMember != null) {
				isCarrier = deployedMember.getMember().isCarrier();
			}
		}
	}

	/**
	 * Judged from the current fleet orders, not from the ship's own retreating state.
	 */
	public boolean isRetreating() {
		if (getOrders().getOrderType() == FleetOrders.OrderType.RETREAT) {
			return true;
		}
		return false;
	}

	private Ship findClosestWingMember(Ship ship) {
		if (ship.getWing() == null) {
			return ship;
		}
		List<Ship> members = ship.getWing().getMembers();
		float minDistance = Float.MAX_VALUE;
		Ship closest = null;
		for (Ship wingMember : members) {
			if (wingMember.isHulk()) {
				continue;
			}
			float distance = Utils.distance(ship.getLocation(), wingMember.getLocation());
			if (distance < minDistance) {
				closest = wingMember;
				minDistance = distance;
			}
		}
		return closest;
	}

	public FleetOrders getOrders() {
		return taskManager.getOrdersForFleetMember(getDeployedMember());
	}

	public boolean hasOrders() {
		if (taskManager.getOrdersForFleetMember(getDeployedMember()).getOrderType() != FleetOrders.OrderType.NO_ORDERS) {
			return true;
		}
		return false;
	}

	/**
	 * Precedence is escort flag, camp flag, wing carrier escort, then fleet orders; the first two
	 * are skipped while the ship is retreating or when the flag's custom value is of the wrong
	 * type. Escort example: a target 2500 away gives a MoveToLocationManeuver at priority 2, one
	 * 1500 away gives an EscortTargetManeuverV3.
	 */
	public ManeuverPlan chooseManeuver() {
		// Escort another ship
		if (ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.ESCORT_OTHER_SHIP) && !ship.isRetreating()) {
			Object custom = ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.ESCORT_OTHER_SHIP);
			if (custom instanceof Ship) {
				Ship escortTarget = (Ship) custom;
				float distance = Utils.distance(ship.getLocation(), escortTarget.getLocation());

				ManeuverPlan plan = new ManeuverPlan();
				if (distance < 2000f) {
					plan.maneuver = new EscortTargetManeuverV3(ship,
							escortTarget,
							attackModule,
							movementModule,
							aiContext);
					plan.priority = 2f;
					return plan;
				} else {
					plan.maneuver = new MoveToLocationManeuver(ship, escortTarget.getLocation(), aiContext);
					plan.priority = 2f;
					return plan;
				}
			}
		}
		// Camp at a location
		if (ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.CAMP_LOCATION) && !ship.isRetreating()) {
			Object custom = ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.CAMP_LOCATION);
			if (custom instanceof Vector2f) {
				Vector2f vector2f = (Vector2f) custom;
				ManeuverPlan plan = new ManeuverPlan();
				plan.maneuver = new MoveToLocationManeuver(ship, vector2f, aiContext);
				plan.priority = 3f;
				return plan;
			}
		}

		ManeuverPlan plan = new ManeuverPlan();
		FleetOrders orders = getOrders();
		// Reset only on this path; the escort and camp returns above leave holding as the previous
		// call set it.
		holding = false;
		// Follow wing's carrier
		if (ship.getWing() != null) {
			if (ship.getWing().getSourceShip() != null) {
				// Fighters stay with a living carrier when the wing spec always escorts or the
				// carrier has pulled its fighters back.
				if (ship.getWing().isCarrierAlive() &&
						(ship.getWing().getSpec().isAlwaysEscort() || ship.getWing().getSourceShip().isPullBackFighters())) {
					plan.maneuver = new EscortTargetManeuverV3(ship, ship.getWing().getSourceShip(), attackModule, movementModule, aiContext);
					plan.priority = 2f;
					return plan;
				}
			}
		}
		// Fighters belonging to a wing get no maneuver here
		if (ship.isFighter() && ship.getWing() != null) {
			return null;
		}

		// Order types not listed here fall out with the empty plan, which has no maneuver and no
		// target, rather than null.
		switch (orders.getOrderType()) {
			case CARRY_OUT_COMBAT_TASK:
				return chooseOrderManeuver(orders);
			case RETREAT:
				plan.maneuver = new RetreatManeuver(ship, movementModule, aiContext);
				plan.priority = 3f;
				// Keeps the ship's current direct-retreat setting while marking it as retreating.
				ship.setRetreating(true, ship.isDirectRetreat());
				break;
			case SEARCH_AND_DESTROY:
			case NO_ORDERS:
				return createDefaultManeuver();
		}
		return plan;
	}

	/**
	 * Returns null here, so search-and-destroy and no orders give no maneuver unless a subclass
	 * overrides this.
	 */
	protected ManeuverPlan createDefaultManeuver() {
		return null;
	}

	public boolean isHolding() {
		return holding;
	}

	public void onTick(float amount) {
	}

	/**
	 * Sets MOVEMENT_DEST only when the target lies at least 2000 beyond the ship's collision
	 * radius. Example: target 2300 away, radius 200 gives 2100, so the flag is set; 2100 away
	 * gives 1900, so it is cleared. AVOID tasks and targets without a location always clear it.
	 */
	private void updateMovementDest(CombatTask task) {
		if (task == null) return;

		if (task.getType() == CombatTaskType.AVOID ||
				task.getTarget() == null || task.getTarget().getLocation() == null) {
			setMovementDest(null);
			return;
		} else {
			Vector2f dest = task.getTarget().getLocation();
			if (Misc.getDistance(dest, ship.getLocation()) - ship.getCollisionRadius() < 2000f) {
				setMovementDest(null);
				return;
			}
			setMovementDest(dest);
		}
	}

	private void setMovementDest(Vector2f dest) {
		if (dest != null) {
			// The flag lasts 3 and carries the destination as its custom value.
			ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST, 3f, dest);
		} else {
			ship.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST);
		}
	}

	/**
	 * Returns a move or escort maneuver, a target with no maneuver, or null; null with holding
	 * true means the ship should stay and fight where it is.
	 */
	private ManeuverPlan chooseOrderManeuver(FleetOrders orders) {

		if (orders != null) {
			// Runs before the null task check, so the movement destination is refreshed whenever
			// orders exist.
			updateMovementDest(orders.getCurrentTask());
		}
		// An order whose task is gone offers no maneuver and no target.
		if (orders == null || orders.getCurrentTask() == null) {
			return null;
		}

		ManeuverPlan plan = new ManeuverPlan();
		float distance = Utils.distance(ship.getLocation(), orders.getCurrentTask().getTarget().getLocation());

		//////////////////////////////////////
		// ESCORT TASKS
		//////////////////////////////////////
		if (orders.getCurrentTask().getType() == CombatTaskType.LIGHT_ESCORT ||
				orders.getCurrentTask().getType() == CombatTaskType.DESTROYER_ESCORT ||
				orders.getCurrentTask().getType() == CombatTaskType.FULL_ESCORT) {
			// Escort tasks treat the target as a DeployedMember; beyond 2000 the ship first
			// travels to it.
			if (distance < 2000f) {
				plan.maneuver = new EscortTargetManeuverV3(ship,
						((DeployedMember) orders.getCurrentTask().getTarget()).getShip(),
						attackModule,
						movementModule,
						aiContext);
				plan.priority = 2f;
				return plan;
			} else {
				plan.maneuver = new MoveToLocationManeuver(ship, orders.getCurrentTask().getTarget().getLocation(), aiContext);
				plan.priority = 2f;
				return plan;
			}
		}

		//////////////////////////////////////
		// MEDIUM RANGE --- MoveTo!
		//////////////////////////////////////
		if ((orders.getCurrentTask().getType() == CombatTaskType.INTERCEPT) && distance > 2700f) {
			plan.maneuver = new MoveToLocationManeuver(ship, orders.getCurrentTask().getTarget().getLocation(), aiContext);
			plan.priority = 2f;
			return plan;
		}

		//////////////////////////////////////
		// CLOSE TO MEDIUM RANGE STATE TRANSITIONS
		//////////////////////////////////////
		if (distance > CLOSE_RANGE + 500) {
			closeRangeFlag = false;
		}
		boolean isCivilian = orders.getCurrentTask().getType() == CombatTaskType.CIVILIAN_CRAFT;

		CombatTaskType taskType = orders.getCurrentTask().getType();


		//////////////////////////////////////
		// CLOSE RANGE SETUP
		//////////////////////////////////////
		float enemyClosenessInverseWeight = 0;
		int numEnemyShipsNearby = 0;
		HullSize hsize = ship.getHullSize();
		// Every non-frigate is counted as destroyer size in the cone counts.
		if (!ship.isFrigate()) hsize = HullSize.DESTROYER;
		// Faster ships get a smaller value: speed 150 gives 210 - 75 = 135, and any speed of 200
		// or more is capped at 210 - 100 = 110.
		enemyClosenessInverseWeight = 210 - Math.min(ship.getMaxSpeed() * 0.5f, 100f);
		numEnemyShipsNearby = AIUtils.countShipsInCone(ship, orders.getCurrentTask().getTarget().getLocation(), enemyClosenessInverseWeight, CLOSE_RANGE + 500f, hsize, null);


		//////////////////////////////////////
		// HOLD HERE EARLY CONDITION
		//////////////////////////////////////

		Vector2f targetLoc = orders.getCurrentTask().getTarget().getLocation();
		Ship closestPlayerFriendly = null;
		DeployedMember closestFleetMember = null;
		// Huge defaults make a missing ship lose every comparison; if the closest fleet member is
		// this ship itself, the default stays.
		float distanceTargetClosestFleetMember = 10000000000f;
		float distanceTargetClosestPlayerFriendly = Float.MAX_VALUE;

		closestPlayerFriendly = AIUtils.findClosestShip(ship.getOwner(), targetLoc, false);
		closestFleetMember = CombatEngine.getInstance().getFleetManager(ship.getOriginalOwner()).findClosestToLocation(targetLoc, false);
		if (closestFleetMember != null && closestFleetMember.getShip() != ship) {
			distanceTargetClosestFleetMember = Utils.distance(closestFleetMember.getLocation(), targetLoc);
		}
		if (closestPlayerFriendly != null) {
			distanceTargetClosestPlayerFriendly = Utils.distance(closestPlayerFriendly.getLocation(), orders.getCurrentTask().getTarget().getLocation());
		}

		if (taskType == CombatTaskType.DEFEND || taskType == CombatTaskType.CONTROL ||
				taskType == CombatTaskType.HARASS || taskType == CombatTaskType.ENGAGE) {
			Ship otherInLeash = AIUtils.findNearestThreat(ship, 3000f);
			// Holds when the nearest friendly is more than 300 farther from the target than this
			// ship, the target is within 3000 and a threat is within 3000. Example: this ship 2000
			// away, nearest friendly 2400 away, 2400 > 2300, so it holds.
			if (distanceTargetClosestPlayerFriendly > distance + 300f && distance < 3000f && otherInLeash != null) {
				holding = true;
				return null;
			}
		}


		// Uses non-short-circuit &, so all three checks run every time.
		boolean isStandoffCarrier = ship.isCarrier() & !ship.getHullSpec().getHints().contains(ShipHullSpecAPI.ShipTypeHints.NO_AUTO_ESCORT) & !ship.getHullSpec().getHints().contains(ShipHullSpecAPI.ShipTypeHints.COMBAT);

		//////////////////////////////////////
		// NAIVE ENGAGE STATE CONDITIONS
		//////////////////////////////////////
		if ((taskType == CombatTaskType.INTERCEPT ||
				taskType == CombatTaskType.AVOID ||
				(taskType == CombatTaskType.STRIKE && !isStandoffCarrier)) &&
				distance < 2700 && orders.getCurrentTask().getAssignedObject() != null) {
			plan.target = orders.getCurrentTask().getAssignedObject().getShip();
			plan.maneuver = null;
			plan.priority = 0;
			return plan;

		}

		// Bombers and support wings close to the task engage the assigned target directly
		boolean isBomber = false;
		boolean isSupport = false;
		if (ship.getWing() != null) {
			isBomber = ship.getWing().getSpec().isBomber();
			isSupport = ship.getWing().getSpec().isSupport();
		}

		// Bomber and support wings do the same within 3000, for any task type with an assigned
		// object.
		if ((isBomber || isSupport) && distance < 3000f && orders.getCurrentTask().getAssignedObject() != null) {
			plan.target = orders.getCurrentTask().getAssignedObject().getShip();
			plan.maneuver = null;
			plan.priority = 0;
			return plan;
		}

		// Cases where the ship is not to be sidetracked by threats. && binds tighter than ||, so
		// the capture and assault clause needs every one of its distance, owner and threat
		// conditions together.
		if (isCivilian ||
				(taskType == CombatTaskType.CARRIER_GROUP && distance > 1000) ||
				(taskType == CombatTaskType.STRIKE && (isBomber || isSupport)) ||
				(taskType == CombatTaskType.ENGAGE && (isBomber || isSupport)) ||
				(taskType == CombatTaskType.AVOID && (isBomber || isSupport)) ||
				(taskType == CombatTaskType.CAPTURE || taskType == CombatTaskType.ASSAULT) && distanceTargetClosestFleetMember >= distance &&
						orders.getCurrentTask().getTarget().getOwner() != ship.getOwner() && !aiContext.getThreatEvaluator().isThreatened() &&
						distanceTargetClosestPlayerFriendly > distance + 500f ||
				(taskType == CombatTaskType.STRIKE_FORCE || taskType == CombatTaskType.CIVILIAN_CRAFT) &&
						(aiContext.getThreatEvaluator().getThreatLevel() <= 0f ||
								aiContext.getThreatEvaluator().isCovered() && !aiContext.getThreatEvaluator().shouldAdvance())
				) {
			ship.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED);
		} else {
			// Sidetracked by threats on the way to the task
			if (aiContext.getThreatEvaluator().shouldAdvance() ||
					!aiContext.getThreatEvaluator().isSafe() && aiContext.getThreatEvaluator().getPrimaryThreat() != null ||
					aiContext.getThreatEvaluator().isThreatened() && numEnemyShipsNearby > 0) {
				// The cone widens as the target nears: at distance 1000 it is 90 + 2000 * 0.01 =
				// 110, and from 3000 on it is 90.
				float sidetrackConeWeight = 90f + Math.max(0f, 3000f - distance) * 0.01f;
				int numEnemyShipsInCone = AIUtils.countShipsInCone(ship, targetLoc, sidetrackConeWeight, distance + 1000f, hsize, null);
				// Enemies in the cone only count for DEFEND, ASSAULT, CAPTURE and CONTROL within
				// 4000; any other case is treated as a clear path.
				if (taskType != CombatTaskType.DEFEND && taskType != CombatTaskType.ASSAULT &&
						taskType != CombatTaskType.CAPTURE && taskType != CombatTaskType.CONTROL || distance > 4000f) {
					numEnemyShipsInCone = 0;
				}
				// With 1500 or more to go and a clear path the ship keeps moving at priority 3;
				// otherwise it holds and remembers the task location in the sidetracked flag for
				// 5.
				if (!(distance < 1500f) && numEnemyShipsInCone <= 0) {
					ship.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED);
					plan.maneuver = new MoveToLocationManeuver(ship, orders.getCurrentTask().getTarget().getLocation(), aiContext);
					plan.priority = 3;
					return plan;
				}
				holding = true;
				ship.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED, 5f,
						orders.getCurrentTask().getTarget().getLocation());
				return null;
			}
			// When not sidetracked but within 2000, target range is widened to 3000 and the ship
			// holds if a threat is inside that range.
			if (distance < 2000f) {
				Ship nearestThreat = AIUtils.findNearestThreat(ship, 3000f);
				aiContext.setMaxTargetRange(3000f);
				if (nearestThreat != null) {
					holding = true;
					ship.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED);
					return null;
				}
			}
		}

		ship.getAIFlags().unsetFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED);

		Vector2f enSectorDest = null;
		//////////////////////////////////////
		// ESCORT-IN-SECTOR CALCULATOR
		//////////////////////////////////////
		// Place ourselves around the defended ship, on the side given by the weighted average of its defenders
		if (taskType == CombatTaskType.DEFEND && orders.getCurrentTask().getTarget() instanceof DeployedMember && distance < 3000f) {
			DeployedMember targetToDefend = (DeployedMember) orders.getCurrentTask().getTarget();
			if (targetToDefend.getShip() != null) {
				List<DeployedMember> defenderMembers = new ArrayList<DeployedMember>();
				for (DeployedMember member : fleetManager.getDeployedMembers()) {
					if (member.getShip() == null) continue;
					CombatFleetManagerAPI.AssignmentInfo assignmentInfo =
							taskManager.getAssignmentFor(member.getShip());
					// Defenders are the deployed members whose assignment target is this same task
					// target object.
					if (assignmentInfo != null && assignmentInfo.getTarget() == orders.getCurrentTask().getTarget()) {
						defenderMembers.add(member);
					}
				}
				Vector2f averagePosition = new Vector2f(orders.getCurrentTask().getTarget().getLocation());
				// The defended ship's own weight of 0.1 keeps the divisor above zero; with no
				// defenders the average is just the target location. Example: target at (0,0), one
				// defender at (1000,0) with weight 0.9 gives (900,0) / 1.0 = (900,0).
				float weight = 0.1f;
				averagePosition.scale(weight);
				for (DeployedMember defender : defenderMembers) {
					Vector2f weighted = new Vector2f(defender.getLocation());
					float wt = AIUtils.getFormationWeight(defender.getShip(), false);
					weighted.scale(wt);
					Vector2f.add(averagePosition, weighted, averagePosition);
					weight += wt;
				}
				averagePosition.scale(1f / weight);
				float angleToAverage = Misc.getAngleInDegrees(averagePosition, ship.getLocation());

				// Example: a defended ship of radius 150 and this ship of radius 80 give a ring of
				// 1230 around the defended ship.
				float roughDistance = 1000f + targetToDefend.getShip().getCollisionRadius() + ship.getCollisionRadius();
				Vector2f roughPosition = Misc.getUnitVectorAtDegreeAngle(angleToAverage);
				roughPosition.scale(roughDistance);
				Vector2f.add(roughPosition, targetToDefend.getLocation(), roughPosition);
				enSectorDest = roughPosition;
			}
		}

		//////////////////////////////////////
		// MOVE TO THE TASK OR THE DEFENSIVE POSITION
		//////////////////////////////////////
		switch (taskType) {
			case RECON:
			case STRIKE_FORCE:
			case RALLY_FIGHTERS:
			case CARRIER_GROUP:
			case CAPTURE:
			case CONTROL:
			case PATROL:
			case ASSAULT:
			case DEFEND:
			case RALLY_TASK_FORCE:
			case CIVILIAN_CRAFT:
			case HARASS:
				Vector2f target = orders.getCurrentTask().getTarget().getLocation();
				if (enSectorDest != null) {
					target = enSectorDest;
				}

				// Straight-ahead move to the target
				plan.maneuver = new MoveToLocationManeuver(ship, target, aiContext);
				plan.priority = 1;
				break;

			////////////////////////////////////
			// CARRIERS KEEP TO STANDOFF RANGE
			///////////////////////////////////
			case STRIKE:
				// The offset grows from 200 to 600 while MAINTAINING_STRIKE_RANGE is set, so a
				// carrier that has begun pulling back keeps its distance for a while. Example:
				// standoff range 3000, no flag, distance 2900 > 2800, so the flag is set for 5 to
				// 10 and the ship heads for the point 2800 from the target on its own side; with
				// the flag set it only moves when farther than 2400. A carrier already inside
				// range gets no maneuver.
				if (isStandoffCarrier) {
					float standoffRange = AIUtils.getStandoffRange(ship, null);
					float offset = 200f;

					boolean hasFlag = aiContext.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.MAINTAINING_STRIKE_RANGE);
					if (hasFlag) offset = 600f;
					if (distance > standoffRange - offset) {
						if (!hasFlag) {
							aiContext.getAIFlags().setFlag(ShipwideAIFlags.AIFlags.MAINTAINING_STRIKE_RANGE, 5 + (float) Math.random() * 5f);
						}
						Vector2f strikePoint = Utils.normalise(Utils.subtract(ship.getLocation(), targetLoc));
						strikePoint.scale(standoffRange - offset);
						Vector2f.add(strikePoint, targetLoc, strikePoint);
						plan.maneuver = new MoveToLocationManeuver(ship, strikePoint, aiContext);
						plan.priority = 1;
					}
				}
				break;
			case ENGAGE:
			case AVOID:
			case INTERCEPT:
				if ((isBomber || isSupport) && orders.getCurrentTask().getAssignedObject() != null) {
					// getShipIfShip is used here, where the earlier engage checks used getShip.
					plan.target = orders.getCurrentTask().getAssignedObject().getShipIfShip();
				} else {
					plan.maneuver = new MoveToLocationManeuver(ship, orders.getCurrentTask().getTarget().getLocation(), aiContext);
					plan.priority = 1;
				}
				break;
		}
		// Plans with neither a target nor a maneuver, such as a strike carrier already in range,
		// become null.
		if (plan.target == null && plan.maneuver == null) {
			return null;
		}
		return plan;
	}

	private boolean isActiveShip(Ship target) {
		List<Ship> ships = CombatEngine.getInstance().getObjects(Ship.class);
		if (target != null && !target.isHulk() && ships.contains(target)) {
			return true;
		}
		return false;
	}

	/**
	 * Either target is set with no maneuver and priority 0, or a maneuver is set with priority 1
	 * to 3; fields are package-private.
	 */
	public class ManeuverPlan {

		Ship target;
		Maneuver maneuver;
		float priority;
	}
}
