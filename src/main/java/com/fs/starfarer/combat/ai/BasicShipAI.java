/*
 * Each frame runs the ship's AI modules in a fixed order. Flags and threats update first; every
 * engine ship is handed to the navigator, and its speed is reset and its desired facing set to
 * Float.MAX_VALUE before any module asks for new ones. Next come the maneuver, the ship system,
 * venting, the shield and the shield aim; navigator steering and the engine AI run last, so they
 * act on everything asked this frame. The maneuver field is the state that others read through
 * getManeuver, such as AIUtils.getTarget and isEngaged.
 */
package com.fs.starfarer.combat.ai;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.ai.attack.AttackAIModule;
import com.fs.starfarer.combat.ai.movement.BasicEngineAI;
import com.fs.starfarer.combat.ai.movement.ShipNavigator;
import com.fs.starfarer.combat.ai.movement.maneuvers.MoveToLocationManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.Maneuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.StrafeTargetManeuverV2;
import com.fs.starfarer.api.combat.ShipSystemAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.systems.PhaseCloakSystem;
import com.fs.starfarer.util.IntervalTracker;

/**
 * A ship's AI. Each frame it brings the ship's flags, threats and collision watch up to date,
 * runs its maneuver through the navigator and the engine AI, lets FluxVentAI vent or back off
 * and the shield AI raise or lower the shield; the ship's AttackAIModule aims and fires. On a
 * timer it asks CombatTaskAI for a maneuver plan: the plan's maneuver, or the approach and strafe
 * of a target (the plan's, else the nearest enemy: also where orders hold the ship, sidetracked
 * by threats).
 */
public class BasicShipAI implements ShipAI, Maneuver.ManeuverAI {

	private final Ship ship;
	private final ThreatEvaluator threatEvaluator;
	private final BasicEngineAI engineAI;
	private final ShipNavigator navigator;
	private final CombatTaskAI taskAI;
	private final FluxVentAI ventAI;
	private final ShieldAI shieldAI;
	/**
	 * A timer on which the plan is chosen again, fed the frame time in advance.
	 */
	private final IntervalTracker planTimer = new IntervalTracker(0.5f, 1f);
	private Maneuver maneuver = null;
	/**
	 * Limits only the nearest-threat fallback in choosePlan; by default there is no limit.
	 */
	private float maxTargetRange = Float.MAX_VALUE;
	/** The phase cloak's PhaseBrawlerAI; null for a ship without a phase cloak. */
	private final PhaseBrawlerAI systemAI;

	/**
	 * Construction order matters: the navigator takes the engine AI, and the task and vent AIs
	 * take the navigator.
	 */
	public BasicShipAI(Ship ship) {
		this.ship = ship;
		threatEvaluator = new ThreatEvaluator(ship);
		engineAI = new BasicEngineAI(ship);
		navigator = new ShipNavigator(ship, engineAI, this);
		taskAI = new CombatTaskAI(ship, navigator, ship.getAttackAI(), this);
		ventAI = new FluxVentAI(ship, threatEvaluator, navigator, this, ship.getAIFlags());
		shieldAI = new ShieldAI(ship, threatEvaluator);
		// Forces the timer so the first advance chooses a plan at once.
		planTimer.forceIntervalElapsed();
		// The phase-cloak slot is checked before the system slot; the last argument tells
		// PhaseBrawlerAI which slot it runs.
		if (ship.getPhaseCloak() instanceof PhaseCloakSystem) systemAI = new PhaseBrawlerAI(ship, ship.getAIFlags(), this, true);
		else if (ship.getSystem() instanceof PhaseCloakSystem) systemAI = new PhaseBrawlerAI(ship, ship.getAIFlags(), this, false);
		else systemAI = null;
	}

	public void advance(float amount) {
		ShipwideAIFlags flags = getAIFlags();
		flags.advance(amount);
		threatEvaluator.advance(amount);
		CombatEngine engine = CombatEngine.getInstance();
		if (engine != null) {
			// Every ship on the field is added each frame, this one included.
			for (Ship other : engine.getShips()) navigator.addEntity(other);
		}
		navigator.resetSpeed(amount);
		navigator.setDesiredFacing(Float.MAX_VALUE);

		planTimer.advance(amount);
		// Chooses again on the timer, or at once when the maneuver's target has died, so it never
		// keeps a dead target until the next interval.
		if (planTimer.intervalElapsed() || (maneuver != null && maneuver.getTarget() != null && !maneuver.getTarget().isAlive())) {
			maneuver = choosePlan();
		}
		if (maneuver != null) maneuver.advance(amount);

		Ship target = maneuver == null ? null : maneuver.getTarget();
		if (systemAI != null) {
			// With a phase AI, the generic useSystem below is never used.
			systemAI.advance(amount, threatEvaluator, null, target == null ? null : target.getLocation(), target);
		} else if (ship.getSystem() != null && target != null) {
			useSystem(target);
		}
		ventAI.advance(amount, maneuver == null ? null : maneuver.getTarget());
		shieldAI.advance(amount);
		// The player ship's mouse target is left to CombatState.
		if (!ship.isPlayerShip()) {
			// an omni shield faces the threat
			ThreatEvaluator.Threat primary = threatEvaluator.getPrimaryThreat();
			ship.setMouseTarget(primary == null ? null : new Vector2f(primary.getShip().getLocation()));
		}
		// Steering is applied after every module has set its speed and facing wishes.
		navigator.applySteering(amount);
		// The engine AI learns whether collision avoidance holds a heading before it advances.
		engineAI.setAvoidingCollision(navigator.getCollisionModule().hasAvoidanceHeading());
		engineAI.advance(amount);
	}

	/**
	 * The maneuver of CombatTaskAI's plan, or the strafe of a target; with no target, the move to
	 * where its task sidetracked it (MOVEMENT_DEST_WHILE_SIDETRACKED); else null.
	 */
	private Maneuver choosePlan() {
		// Tries, in turn: the plan's maneuver, the plan's target, the nearest threat within
		// maxTargetRange, a move to the sidetrack destination, and finally nothing.
		CombatTaskAI.ManeuverPlan plan = taskAI.chooseManeuver();
		if (plan != null && plan.maneuver != null) return plan.maneuver;
		Ship target = plan == null ? null : plan.target;
		if (target == null) target = AIUtils.findNearestThreat(ship, maxTargetRange);
		if (target == null && ship.getAIFlags().hasFlag(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED)) {
			return new MoveToLocationManeuver(ship, (Vector2f) ship.getAIFlags().getCustom(ShipwideAIFlags.AIFlags.MOVEMENT_DEST_WHILE_SIDETRACKED), this);
		}
		if (target == null) return null;
		return new StrafeTargetManeuverV2(ship, target, this);
	}

	/** A system that speeds the ship (by its AI hints) closes in on a target still out of reach. */
	private void useSystem(Ship target) {
		ShipSystemAPI system = ship.getSystem();
		// Only a system whose AI hints give a speed bonus, and only while it is idle.
		if (system.getSpec().getAIHints().getSpeedBonus() <= 0 || ship.getSystem().getState() != ShipSystemAPI.SystemState.IDLE) return;
		float gap = com.fs.starfarer.prototype.Utils.getDistance(ship.getLocation(), target.getLocation())
				- ship.getCollisionRadius() - target.getCollisionRadius();
		// For example, with a weapon range of 700, the system fires when the gap between the
		// ships' edges exceeds 1000 and flux is below half.
		if (gap > getAttackAI().getWeaponRange() + 300f && ship.getFluxLevel() < 0.5f) ship.giveCommand(Ship.ShipCommand.USE_SYSTEM);
	}

	/** Whether it is in a fight: its target is within its weapons' reach and 500 more. */
	public boolean isEngaged() {
		// For example, with a weapon range of 700, it counts as engaged while the gap between the
		// ships' edges is under 1200.
		Ship target = maneuver == null ? null : maneuver.getTarget();
		return target != null && com.fs.starfarer.prototype.Utils.getDistance(ship.getLocation(), target.getLocation())
				- ship.getCollisionRadius() - target.getCollisionRadius() < getAttackAI().getWeaponRange() + 500f;
	}

	public PhaseBrawlerAI getSystemAI() {
		return systemAI;
	}

	public Maneuver getManeuver() {
		return maneuver;
	}

	public CombatTaskAI getTaskAI() {
		return taskAI;
	}

	public FluxVentAI getVentAI() {
		return ventAI;
	}

	public BasicEngineAI getEngineAI() {
		return engineAI;
	}

	public ShipwideAIFlags getAIFlags() {
		return ship.getAIFlags();
	}

	public ThreatEvaluator getThreatEvaluator() {
		return threatEvaluator;
	}

	public ShipNavigator getNavigator() {
		return navigator;
	}

	public ShieldAI getShieldAI() {
		return shieldAI;
	}

	public AttackAIModule getAttackAI() {
		return ship.getAttackAI();
	}

	/**
	 * Limits only the nearest-threat fallback in choosePlan, not a target the plan supplies.
	 */
	public void setMaxTargetRange(float range) {
		this.maxTargetRange = range;
	}
}
