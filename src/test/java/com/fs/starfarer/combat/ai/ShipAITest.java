/*
 * Exercises the combat AI that BasicShipAI assembles, inside a fresh simulation built before each
 * test. Each test fetches ships by owner and hull id and may strip the field down to a few of them
 * with keep. It then steps the engine in fixed frames and checks the chosen maneuver, the ship's
 * commands or where the ship ended up. Several tests call chooseManeuver directly to read the plan
 * without advancing. Others clear a ship's AI so that only a hand-made BasicEngineAI, or nothing
 * at all, drives it. Orders reach a ship through its fleet manager's task manager, keyed by its
 * deployed fleet member.
 */
package com.fs.starfarer.combat.ai;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.AssignmentTargetAPI;
import com.fs.starfarer.api.combat.ShipwideAIFlags.AIFlags;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatFleetManager;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.ai.movement.BasicEngineAI;
import com.fs.starfarer.combat.ai.movement.maneuvers.EscortTargetManeuverV3;
import com.fs.starfarer.combat.ai.movement.maneuvers.MoveToLocationManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.RetreatManeuver;
import com.fs.starfarer.combat.ai.movement.maneuvers.StrafeTargetManeuverV2;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.combat.tasks.CombatTask;
import com.fs.starfarer.combat.tasks.FleetOrders;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.prototype.Utils;

/** The ships' AI as BasicShipAI joins its parts, in the simulation CombatState builds. */
public class ShipAITest {

	private CombatEngine engine;

	@BeforeClass
	public static void load() throws Exception {
		// Loads the specs once for the class; createSimulation and the SpecStore lookup in the
		// carrier test need them loaded.
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		// A fresh simulation per test, so ships removed, flags set and orders given in one test
		// never carry into the next.
		engine = CombatState.createSimulation(null).getEngine();
		// the AI flies every ship at once; the player's ship has its own test
		engine.setPlayerShip(null);
	}

	/**
	 * Returns the first deployed ship of that owner whose hull id matches, or null when none does;
	 * callers use the result directly, so a missing hull fails the test with a
	 * NullPointerException.
	 */
	private Ship ship(int owner, String hullId) {
		for (Ship s : engine.getFleetManager(owner).getDeployed()) {
			if (s.getHullSpec().getHullId().equals(hullId)) return s;
		}
		return null;
	}

	/** Only these ships stay on the field. */
	private void keep(Ship ... ships) {
		// Every ship not passed in is removed from the engine; called with no arguments it would
		// empty the field.
		for (Ship other : engine.getShips()) {
			if (!java.util.Arrays.asList(ships).contains(other)) engine.removeObject(other);
		}
	}

	private void run(float seconds) {
		// Steps the engine in 0.05 s frames until the elapsed total reaches seconds, so run(2f) is
		// about 40 frames.
		for (float t = 0; t < seconds; t += 0.05f) engine.advance(0.05f);
	}

	private static BasicShipAI ai(Ship ship) {
		// The cast assumes the ship still has the BasicShipAI the simulation gave it; tests that
		// clear a ship's AI never call this for that ship.
		return (BasicShipAI) ship.getShipAI();
	}

	private void order(Ship ship, FleetOrders orders) {
		CombatFleetManager manager = engine.getFleetManager(ship.getOwner());
		// Orders are stored per deployed fleet member, so the ship's member is looked up first.
		manager.getTaskManager(false).setOrders(manager.getDeployedFleetMember(ship), orders);
	}

	@Test
	public void shipsFightOnTheirOwnUntilOneSideIsGone() {
		Ship player = ship(0, "warden");
		// With a player ship set here, that ship is also flown by the AI once the handoff time
		// passes, and the last assertion checks that it left its start.
		engine.setPlayerShip(player);
		Vector2f start = new Vector2f(player.getLocation());
		boolean inRange = false, shields = false, strafed = false;
		float time = 0;
		// Up to 3000 simulated seconds, which is 60000 frames of 0.05 s; the loop ends early once
		// getDefeatedSide reports anything but -1.
		for (; time < 3000 && engine.getDefeatedSide() == -1; time += 0.05f) {
			engine.advance(0.05f);
			for (Ship s : engine.getShips()) {
				Ship enemy = AIUtils.findNearestEnemy(s);
				if (enemy == null) continue;
				// Range counts from the enemy's hull edge: 900 apart with a 100 collision radius
				// gives 800, which is inside a weapon range of 1000.
				inRange |= Utils.getDistance(s.getLocation(), enemy.getLocation()) - enemy.getCollisionRadius() < s.getAttackAI().getWeaponRange();
				shields |= s.getShield() != null && s.getShield().isOn();
				// Strafing only counts when the maneuver's target is this ship's nearest enemy on
				// that frame.
				strafed |= ai(s).getManeuver() instanceof StrafeTargetManeuverV2 && ai(s).getManeuver().getTarget() == enemy;
			}
		}
		// venting has its own test: in a short fight no ship may need it
		assertTrue("" + inRange + shields + strafed, inRange && shields && strafed);
		assertNotEquals("one side is gone", -1, engine.getDefeatedSide());
		// The player ship is only checked while it is still set; moving more than 100 units from
		// its start shows the AI moved it.
		if (engine.getPlayerShip() != null) assertTrue(Utils.getDistance(start, player.getLocation()) > 100);
	}

	@Test
	public void engineTurnsToItsHeadingWithoutOvershootAndSettlesAtSpeed() {
		Ship warden = ship(0, "warden");
		keep(warden);
		// With the ship AI cleared, the test's BasicEngineAI is the only thing commanding the
		// engines.
		warden.setShipAI(null);
		BasicEngineAI engineAI = new BasicEngineAI(warden);
		float overshoot = 0;
		// at 50 frames a second, one frame's thrust stays within the speed's tolerance
		for (int i = 0; i < 1500; i++) {
			// Heading and speed share are renewed every frame, before the engine AI advances and
			// the engine then applies its commands; 1500 frames of 0.02 s are 30 s.
			engineAI.setDesiredHeading(0f, 0.5f);
			engineAI.advance(0.02f);
			engine.advance(0.02f);
			// from 90 down to 0: past it is below 0
			overshoot = Math.max(overshoot, -Utils.signedAngleDiff(0f, warden.getFacing()));
		}
		// Overshoot is the furthest the facing ever went below 0; it must stay under 2 degrees,
		// and with a share of 0.5 the speed must settle at 50 within 2.
		assertTrue("overshoot " + overshoot, overshoot < 2f);
		assertEquals(0f, Utils.angleDiff(warden.getFacing(), 0f), 1.5f);
		assertEquals(50f, warden.getVelocity().length(), 2f);

		// with a facing to hold, the heading's speed is a share of top speed too
		engineAI.setDesiredFacing(90f);
		// 400 frames of 0.05 s are 20 s in which the heading of 180 and the held facing of 90
		// differ, so the ship must slide sideways.
		for (int i = 0; i < 400; i++) {
			engineAI.setDesiredHeading(180f, 0.3f);
			engineAI.advance(0.05f);
			engine.advance(0.05f);
		}
		// The facing must hold within 2 of 90, the speed for a share of 0.3 must be within 6 of
		// 30, and the velocity must point within 10 of 180.
		assertEquals(90f, warden.getFacing(), 2f);
		assertEquals(30f, warden.getVelocity().length(), 6f);
		assertEquals(180f, Utils.angleOf(warden.getVelocity()), 10f);
	}

	@Test
	public void turnBrakesBeforeItsTarget() {
		Ship warden = ship(0, "warden");
		keep(warden);
		warden.setShipAI(null);
		BasicEngineAI engineAI = new BasicEngineAI(warden);
		// turning left at 40/s with 60/s/s to brake: stops 13.3 degrees on
		warden.setFacing(0f);
		// A target 10 degrees ahead lies inside the 13.3 degree stopping arc, so a single frame
		// must already command TURN_RIGHT to brake.
		warden.setAngularVelocity(40f);
		engineAI.setDesiredHeading(10f, 0f);
		engineAI.advance(0.05f);
		engine.advance(0.05f);
		assertTrue("brakes", warden.isCommandActive(Ship.ShipCommand.TURN_RIGHT));
		// Facing and spin are reset so the second case starts from the same state; a target at 30
		// lies beyond the arc, so the ship keeps turning left.
		warden.setFacing(0f);
		warden.setAngularVelocity(40f);
		engineAI.setDesiredHeading(30f, 0f);
		engineAI.advance(0.05f);
		engine.advance(0.05f);
		assertTrue("turns on", warden.isCommandActive(Ship.ShipCommand.TURN_LEFT));
	}

	@Test
	public void navigatorSteersAroundAShipInTheWay() {
		Ship warden = ship(0, "warden");
		Ship bastion = ship(0, "bastion");
		keep(warden, bastion);
		// Without AI the bastion stays at (0, 700), squarely on the straight line from the warden
		// at the origin to the destination at (0, 1500).
		bastion.setShipAI(null);
		warden.getLocation().set(0, 0);
		warden.setFacing(90f);
		bastion.getLocation().set(0, 700);
		Vector2f dest = new Vector2f(0, 1500);
		float closest = Float.MAX_VALUE;
		boolean avoided = false;
		for (int i = 0; i < 1000; i++) {
			// The camp flag is renewed every frame of the 50 simulated seconds, so the destination
			// holds throughout.
			warden.getAIFlags().setFlag(AIFlags.CAMP_LOCATION, 1f, dest);
			engine.advance(0.05f);
			closest = Math.min(closest, Utils.getDistance(warden.getLocation(), bastion.getLocation()));
			avoided |= ai(warden).getNavigator().getSteeringVector() != null;
		}
		assertTrue(avoided);
		// The closest approach must exceed the sum of both collision radii, so the hulls never
		// touched, and the warden must still end within 100 of the destination.
		assertTrue("closest " + closest, closest > warden.getCollisionRadius() + bastion.getCollisionRadius());
		assertTrue(Utils.getDistance(warden.getLocation(), dest) < 100f);
	}

	@Test
	public void ventsHighFluxOnlyWithNoEnemyNear() throws Exception {
		Ship warden = ship(0, "warden");
		Ship lancer = ship(1, "lancer");
		keep(warden, lancer);
		lancer.setShipAI(null);
		// The only enemy sits 6000 away without AI; at 80% of max flux the warden must be venting
		// within 2 s.
		lancer.getLocation().set(0, 6000);
		warden.getFluxTracker().setCurrFlux(warden.getFluxTracker().getMaxFlux() * 0.8f);
		run(2f);
		assertTrue(warden.getFluxTracker().isVenting());

		// an enemy within reach: no venting
		setUp();
		warden = ship(0, "warden");
		lancer = ship(1, "lancer");
		keep(warden, lancer);
		lancer.setShipAI(null);
		// The enemy is 400 above the warden, and a facing of 270 points it down toward the warden.
		lancer.getLocation().set(warden.getLocation().x, warden.getLocation().y + 400);
		lancer.setFacing(270f);
		warden.getFluxTracker().setCurrFlux(warden.getFluxTracker().getMaxFlux() * 0.8f);
		for (int i = 0; i < 60; i++) {
			engine.advance(0.05f);
			// Checked on every one of the 60 frames, so a single frame of venting fails the test.
			assertFalse(warden.getFluxTracker().isVenting());
		}
	}

	@Test
	public void ventDecisions() {
		Ship warden = ship(0, "warden");
		Ship lancer = ship(1, "lancer");
		keep(warden, lancer);
		lancer.setShipAI(null);
		lancer.getLocation().set(0, 6000);
		// low flux: not worth a vent
		warden.getFluxTracker().setCurrFlux(warden.getFluxTracker().getMaxFlux() * 0.05f);
		// At 5% of max flux, 2 s must pass without a vent.
		run(2f);
		assertFalse(warden.getFluxTracker().isVenting());
		// told not to
		warden.getFluxTracker().setCurrFlux(warden.getFluxTracker().getMaxFlux() * 0.8f);
		// DO_NOT_VENT is renewed on each of the 40 frames at 80% flux; after the loop nothing
		// renews it.
		for (int i = 0; i < 40; i++) {
			warden.getAIFlags().setFlag(AIFlags.DO_NOT_VENT, 1f);
			engine.advance(0.05f);
		}
		assertFalse(warden.getFluxTracker().isVenting());
		// Once the flag is no longer renewed, the same flux leads to a vent within 2 s, showing
		// that the flag alone held it back.
		run(2f);
		assertTrue(warden.getFluxTracker().isVenting());
	}

	@Test
	public void withoutOrdersTheShipAttacks() {
		Ship warden = ship(0, "warden");
		run(1.5f);
		// With no flags and no orders, chooseManeuver offers no plan and the ship falls back to
		// strafing.
		assertNull(ai(warden).getTaskAI().chooseManeuver());
		assertTrue(ai(warden).getManeuver() instanceof StrafeTargetManeuverV2);
		// Only owners are compared: the strafe target must belong to the enemy side, not
		// necessarily be the nearest enemy itself.
		assertEquals(AIUtils.findNearestEnemy(warden).getOwner(), ai(warden).getManeuver().getTarget().getOwner());
	}

	@Test
	public void escortFlagEscorts() {
		Ship warden = ship(0, "warden");
		Ship bastion = ship(0, "bastion");
		warden.getAIFlags().setFlag(AIFlags.ESCORT_OTHER_SHIP, 100f, bastion);
		// The plan is read without advancing the engine, so the flag just set decides it;
		// escorting comes with priority 2.
		CombatTaskAI.ManeuverPlan plan = ai(warden).getTaskAI().chooseManeuver();
		assertTrue(plan.maneuver instanceof EscortTargetManeuverV3);
		assertEquals(2f, plan.priority, 0f);
		run(1.5f);
		assertSame(bastion, ((EscortTargetManeuverV3) ai(warden).getManeuver()).getEscortTarget());
		// far off, it first moves to the escorted ship
		bastion.getLocation().set(0, -4000);
		// With the bastion moved 4000 below the origin, the plan becomes a move to a location
		// before any escort.
		assertTrue(ai(warden).getTaskAI().chooseManeuver().maneuver instanceof MoveToLocationManeuver);
	}

	@Test
	public void planPriorities() {
		Ship warden = ship(0, "warden");
		Ship bastion = ship(0, "bastion");
		Vector2f camp = new Vector2f(0, -2000);
		// A camp flag alone yields a move whose destination is the very vector passed in, with
		// priority 3.
		warden.getAIFlags().setFlag(AIFlags.CAMP_LOCATION, 100f, camp);
		CombatTaskAI.ManeuverPlan plan = ai(warden).getTaskAI().chooseManeuver();
		assertSame(camp, ((MoveToLocationManeuver) plan.maneuver).getDestination());
		assertEquals(3f, plan.priority, 0f);
		// the escort flag comes first
		warden.getAIFlags().setFlag(AIFlags.ESCORT_OTHER_SHIP, 100f, bastion);
		// With both flags set, the escort plan is chosen over the camp plan.
		assertTrue(ai(warden).getTaskAI().chooseManeuver().maneuver instanceof EscortTargetManeuverV3);
		// a payload of the wrong kind is passed over
		warden.getAIFlags().setFlag(AIFlags.ESCORT_OTHER_SHIP, 100f, "bastion");
		// A String payload is not a ship, so the escort flag is passed over and the camp plan
		// returns.
		assertTrue(ai(warden).getTaskAI().chooseManeuver().maneuver instanceof MoveToLocationManeuver);
		// then the orders; once retreating, the ship neither escorts nor camps
		warden.getAIFlags().unsetFlag(AIFlags.ESCORT_OTHER_SHIP);
		warden.getAIFlags().unsetFlag(AIFlags.CAMP_LOCATION);
		// Both flags are cleared first, so only the retreat order shapes the plan, and that plan
		// also carries priority 3.
		order(warden, new FleetOrders(FleetOrders.OrderType.RETREAT, null));
		assertEquals(3f, ai(warden).getTaskAI().chooseManeuver().priority, 0f);
		warden.getAIFlags().setFlag(AIFlags.ESCORT_OTHER_SHIP, 100f, bastion);
		warden.getAIFlags().setFlag(AIFlags.CAMP_LOCATION, 100f, camp);
		// Setting both flags again changes nothing: the retreat plan still comes out.
		assertTrue(ai(warden).getTaskAI().chooseManeuver().maneuver instanceof RetreatManeuver);
	}

	@Test
	public void retreatOrderRetreats() {
		Ship warden = ship(0, "warden");
		order(warden, new FleetOrders(FleetOrders.OrderType.RETREAT, null));
		float y = warden.getLocation().y;
		run(5f);
		assertTrue(ai(warden).getManeuver() instanceof RetreatManeuver);
		// Retreat shows in three places: the maneuver, the ship's own flag and the task AI's flag;
		// the assertion expects side 0 to retreat toward lower y.
		assertTrue(warden.isRetreating());
		assertTrue(ai(warden).getTaskAI().isRetreating());
		assertTrue(warden.getLocation().y < y - 50);
	}

	@Test
	public void captureOrderMovesToTheObjective() {
		Ship warden = ship(0, "warden");
		Ship lancer = ship(1, "lancer");
		keep(warden, lancer);
		// The enemy is placed 8000 away, far from the warden and the objective.
		lancer.getLocation().set(0, 8000);
		final Vector2f objective = new Vector2f(warden.getLocation().x, -4500);
		// The target's location is the objective vector itself, so the maneuver's destination can
		// later be compared by identity.
		AssignmentTargetAPI point = new AssignmentTargetAPI() {
			public Vector2f getLocation() {
				return objective;
			}

			public int getOwner() {
				return 100;
			}
		};
		order(warden, new FleetOrders(FleetOrders.OrderType.CARRY_OUT_COMBAT_TASK,
				new CombatTask(CombatTask.CombatTaskType.CAPTURE, point, null)));
		float before = Utils.getDistance(warden.getLocation(), objective);
		run(8f);
		assertSame(objective, ((MoveToLocationManeuver) ai(warden).getManeuver()).getDestination());
		// Over 8 s (160 frames) the distance to the objective must shrink by more than 300.
		assertTrue(Utils.getDistance(warden.getLocation(), objective) < before - 300);
	}

	@Test
	public void strikeCarrierHoldsAtStandoffRangeOnItsOwnSide() {
		// The overridden isCarrier makes this bastion_standard member a carrier wherever that is
		// asked.
		FleetMember member = new FleetMember(SpecStore.getSpec(HullVariantSpec.class, "bastion_standard")) {
			public boolean isCarrier() {
				return true;
			}
		};
		engine.getFleetManager(0).addToReserves(member);
		// Deployed at (0, -5000) facing 90, well below the target at (0, 1000); a member is added
		// to reserves before it is deployed.
		Ship carrier = engine.getFleetManager(0).deploy(member, new Vector2f(0, -5000), 90f);
		keep(carrier);
		// at high flux it does not just advance on the task
		carrier.getFluxTracker().setCurrFlux(carrier.getFluxTracker().getMaxFlux() * 0.6f);
		final Vector2f target = new Vector2f(0, 1000);
		order(carrier, new FleetOrders(FleetOrders.OrderType.CARRY_OUT_COMBAT_TASK,
				new CombatTask(CombatTask.CombatTaskType.STRIKE, new AssignmentTargetAPI() {
					public Vector2f getLocation() {
						return target;
					}

					public int getOwner() {
						return 1;
					}
				}, null)));
		// Read straight from chooseManeuver; with the target at y 1000 and, say, a standoff range
		// of 1500, the destination's y must be 1000 - 1500 + 200 = -300, between the carrier and
		// the target.
		Vector2f dest = ((MoveToLocationManeuver) ai(carrier).getTaskAI().chooseManeuver().maneuver).getDestination();
		// 200 inside its standoff range, on its own side of the target
		assertEquals(target.y - AIUtils.getStandoffRange(carrier, null) + 200f, dest.y, 1f);
	}

	@Test
	public void taskOrderWithoutATaskFallsBackToAttacking() {
		Ship warden = ship(0, "warden");
		// The order type asks for a combat task but the task is null; after 1.5 s the ship must
		// still be strafing.
		order(warden, new FleetOrders(FleetOrders.OrderType.CARRY_OUT_COMBAT_TASK, null));
		run(1.5f);
		assertTrue(ai(warden).getManeuver() instanceof StrafeTargetManeuverV2);
	}

	@Test
	public void playerShipIsFlownByTheAIOnlyAfterThePlayerLetsGo() {
		Ship player = ship(0, "warden");
		engine.setPlayerShip(player);
		// DECELERATE given on each of 40 frames keeps the player flying, so the AI's maneuver must
		// stay null throughout.
		for (int i = 0; i < 40; i++) {
			player.giveCommand(Ship.ShipCommand.DECELERATE);
			engine.advance(0.05f);
			assertNull("the player's ship is the player's", ai(player).getManeuver());
		}
		// With no further commands, running a second past PLAYER_HANDOFF_TIME lets the AI take the
		// ship over and pick a maneuver.
		run(Ship.PLAYER_HANDOFF_TIME + 1f);
		assertNotNull(ai(player).getManeuver());
	}

	@Test
	public void aiFlownPlayerShipFiresItsFirstGroup() {
		Ship player = ship(0, "warden");
		Ship enemy = ship(1, "lancer");
		keep(player, enemy);
		// the enemy's guns are out, so no hit disables the player's gun before its first shot
		for (WeaponEntity weapon : enemy.getWeapons()) weapon.disable(true);
		engine.setPlayerShip(player);
		// The mouse target lies far from the enemy, which is placed 300 units above the player.
		player.setMouseTarget(new Vector2f(-5000, -5000));
		enemy.getLocation().set(player.getLocation().x, player.getLocation().y + 300);
		run(Ship.PLAYER_HANDOFF_TIME + 4f);
		// The first weapon of group 0 must have fired at least once within 4 s after the handoff.
		assertTrue(player.getWeaponGroups().get(0).getWeapons().get(0).getShotsFired() > 0);
	}
}
