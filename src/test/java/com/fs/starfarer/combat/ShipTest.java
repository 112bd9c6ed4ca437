/*
 * Builds the combat simulation, turns off every ship's AI and flies the player's fourth deployed
 * ship by hand, with commands repeated on every engine step. The checks cover the setup of four
 * ships a side in three hull sizes, speed and turn limits, strafing and one-frame command blocks,
 * shield flux, venting and overload, the relation marker's fade after the owner changes, edge
 * distance as facing changes, and how MutableStat combines its modifiers.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.Ship.ShipCommand;
import com.fs.starfarer.combat.entities.ship.MutableStat;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.renderers.RelationIndicator;

/** Ships of the simulation as CombatState builds it: commands, flux, shield and markers. */
public class ShipTest {

	private CombatState state;
	private Ship ship;

	@BeforeClass
	public static void load() throws Exception {
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		state = CombatState.createSimulation(null);
		// the warden: the player's first ship, the Shade, has no shield
		ship = state.getEngine().getFleetManager(0).getDeployed().get(3);
		// flown by hand here, the others standing where deployed: without their AI
		for (Ship s : state.getEngine().getShips()) s.setShipAI(null);
	}

	/**
	 * Gives every listed command before each 0.05-second step until t reaches the span; with no
	 * commands the ship just drifts.
	 */
	private void run(Ship ship, float seconds, ShipCommand ... commands) {
		for (float t = 0; t < seconds; t += 0.05f) {
			for (ShipCommand c : commands) ship.giveCommand(c);
			state.getEngine().advance(0.05f);
		}
	}

	@Test
	public void simulationDeploysTwoFleetsOfThreeClasses() {
		CombatEngine engine = state.getEngine();
		for (int side = 0; side < 2; side++) {
			assertEquals(4, engine.getFleetManager(side).getDeployed().size());
			java.util.Set<Object> sizes = new java.util.HashSet<Object>();
			// A set keeps one entry per hull size, so three sizes among four ships means one size
			// appears twice.
			for (Ship s : engine.getFleetManager(side).getDeployed()) sizes.add(s.getHullSize());
			assertEquals(3, sizes.size());
		}
		// eight ships, and three objectives, each with its billboard and the entity its effect draws in
		assertEquals(17, engine.getObjects(Object.class).size());
		assertEquals(8, engine.getObjects(Ship.class).size());
		assertTrue(engine.isSimulation());
	}

	@Test
	public void commandsMoveWithinTheHullsLimits() {
		float max = ship.getSpec().getHullSpec().getMaxSpeed();
		Vector2f start = new Vector2f(ship.getLocation());
		run(ship, 0.5f, ShipCommand.ACCELERATE);
		float speed = ship.getVelocity().length();
		assertTrue(speed > 0 && speed < max);
		// The ship starts facing +y, so forward thrust raises y.
		assertTrue(ship.getLocation().y > start.y);
		run(ship, 10f, ShipCommand.ACCELERATE);
		// Ten seconds of thrust reach the hull's max speed and go no further.
		assertEquals(max, ship.getVelocity().length(), 0.01f);
		run(ship, 10f, ShipCommand.DECELERATE);
		assertEquals(0f, ship.getVelocity().length(), 0.01f);

		run(ship, 5f, ShipCommand.TURN_LEFT);
		assertEquals(ship.getSpec().getHullSpec().getMaxTurnRate(), ship.getAngularVelocity(), 0.01f);
		// With no command given, the turn stops completely within five seconds.
		run(ship, 5f);
		assertEquals(0f, ship.getAngularVelocity(), 0.01f);

		float facing = ship.getFacing();
		Vector2f before = new Vector2f(ship.getLocation());
		run(ship, 0.5f, ShipCommand.STRAFE_LEFT);
		Vector2f moved = Vector2f.sub(ship.getLocation(), before, null);
		float angle = (float) Math.toDegrees(Math.atan2(moved.y, moved.x));
		// Strafing left moves at facing + 90 degrees, within one degree.
		assertEquals(0f, com.fs.starfarer.prototype.Utils.angleDiff(facing + 90f, angle), 1f);

		ship.getVelocity().set(0, 0);
		// A plain ACCELERATE given while blocked is dropped for that frame, so velocity stays at
		// zero.
		ship.blockCommandForOneFrame(ShipCommand.ACCELERATE);
		ship.giveCommand(ShipCommand.ACCELERATE);
		state.getEngine().advance(0.1f);
		assertEquals(0f, ship.getVelocity().length(), 0.001f);
		ship.blockCommandForOneFrame(ShipCommand.ACCELERATE);
		// A CommandRequest with true as its third argument still gets through the block.
		ship.giveCommand(new Ship.CommandRequest(ShipCommand.ACCELERATE, null, true));
		state.getEngine().advance(0.1f);
		assertTrue(ship.getVelocity().length() > 0);
	}

	@Test
	public void brakingSlowsFasterThanCoasting() {
		run(ship, 10f, ShipCommand.ACCELERATE);
		run(ship, 0.5f);
		float coasting = ship.getVelocity().length();
		run(ship, 10f, ShipCommand.ACCELERATE);
		run(ship, 0.5f, ShipCommand.DECELERATE);
		// Starting from the same top speed, half a second of braking leaves a lower speed than
		// half a second of drifting.
		assertTrue(ship.getVelocity().length() < coasting);
	}

	@Test
	public void shieldVentingAndOverload() {
		// The two points lie 500 units ahead and behind along y, the way the ship faces.
		Vector2f ahead = new Vector2f(ship.getLocation().x, ship.getLocation().y + 500);
		Vector2f behind = new Vector2f(ship.getLocation().x, ship.getLocation().y - 500);
		// alone on the field: no other ship's shots reach it
		for (Ship other : state.getEngine().getShips()) if (other != ship) state.getEngine().removeObject(other);
		run(ship, 0.05f, ShipCommand.TOGGLE_SHIELD);
		run(ship, 1f);
		assertTrue(ship.getShield().isOn());
		assertEquals(0f, ship.getFluxTracker().getHardFlux(), 0f);

		float hull = ship.getHitpoints();
		ship.applyDamage(ahead, 500);
		float hard = ship.getFluxTracker().getHardFlux();
		// A hit on the shield turns damage into hard flux, 500 times the shield's flux per damage
		// absorbed, and leaves the hull untouched.
		assertEquals(500 * ship.getShield().getSpec().getFluxPerDamageAbsorbed(), hard, 0.01f);
		assertEquals(hull, ship.getHitpoints(), 0f);
		run(ship, 1f);
		assertEquals("hard flux stays while the shield is up", hard, ship.getFluxTracker().getHardFlux(), 0.01f);
		// A hit from behind gets past the shield and costs hull.
		ship.applyDamage(behind, 2000);
		assertTrue(ship.getHitpoints() < hull);

		run(ship, 0.05f, ShipCommand.VENT_FLUX);
		assertTrue(ship.getFluxTracker().isVenting());
		assertFalse(ship.getShield().isOn());
		// While venting, shield toggles and fire commands are refused.
		run(ship, 0.05f, ShipCommand.TOGGLE_SHIELD, ShipCommand.FIRE);
		assertFalse(ship.getShield().isOn());
		assertFalse(ship.isCommandActive(ShipCommand.FIRE));
		// Twenty seconds let the vent finish and empty all flux.
		run(ship, 20f);
		assertFalse(ship.getFluxTracker().isVenting());
		assertEquals(0f, ship.getFluxTracker().getCurrFlux(), 0f);

		run(ship, 0.05f, ShipCommand.TOGGLE_SHIELD);
		// A hit far over capacity overloads the ship and drops the shield, and the next toggle
		// can't raise it.
		ship.applyDamage(ahead, 100000);
		assertTrue(ship.getFluxTracker().isOverloaded());
		assertFalse(ship.getShield().isOn());
		run(ship, 0.05f, ShipCommand.TOGGLE_SHIELD);
		assertFalse(ship.getShield().isOn());
	}

	@Test
	public void relationMarkerFadesToTheNewSide() {
		RelationIndicator marker = ship.getRelationIndicator();
		run(ship, 1f);
		assertEquals(RelationIndicator.Relation.FRIEND, marker.getRelation());
		assertEquals(1f, marker.getFader().getBrightness(), 0f);
		ship.setOwner(CombatEngine.ENEMY_ID);
		run(ship, 0.1f);
		// A tenth of a second after the owner change, the marker is still FRIEND but dimming; by
		// the end of the next second it shows FOE at full brightness.
		assertEquals(RelationIndicator.Relation.FRIEND, marker.getRelation());
		assertTrue(marker.getFader().getBrightness() < 1f);
		run(ship, 1f);
		assertEquals(RelationIndicator.Relation.FOE, marker.getRelation());
		assertEquals(1f, marker.getFader().getBrightness(), 0f);
	}

	@Test
	public void edgeDistanceFollowsTheOutlineAndFacing() {
		Vector2f ahead = new Vector2f(ship.getLocation().x, ship.getLocation().y + 1000);
		// Facing +y, the point ahead is half the sprite's height from the edge; at facing 0 it is
		// half the width.
		assertEquals(ship.getSprite().getHeight() / 2f, AIUtils.getDistanceToEdge(ahead, ship, false), 0.01f);
		ship.setFacing(0f);
		assertEquals(ship.getSprite().getWidth() / 2f, AIUtils.getDistanceToEdge(ahead, ship, false), 0.01f);
	}

	@Test
	public void mutableStatAppliesFlatPercentAndMult() {
		MutableStat stat = new MutableStat(100f);
		stat.modifyFlat("a", 20f);
		stat.modifyPercent("b", 50f);
		stat.modifyPercent("c", 50f);
		stat.modifyMult("d", 0.5f);
		// Flat modifiers add to the base, percents add together and scale it, and mults multiply:
		// (100 + 20) × (1 + 0.5 + 0.5) × 0.5 = 120.
		assertEquals((100 + 20) * 2f * 0.5f, stat.getModifiedValue(), 0.001f);
		stat.unmodify("d");
		// Without the 0.5 mult the value is 120 × 2 = 240.
		assertEquals(240f, stat.getModifiedValue(), 0.001f);
	}
}
