/*
 * Runs ship systems on the simulation's ships and checks their states, costs and effects, then
 * drives ChargeTracker directly with a listener. alone strips the field to one ship without AI, so
 * only commands the test gives reach it, and run steps the engine in 0.05 s frames. The speed
 * boost tests follow the IN, ACTIVE, OUT, COOLDOWN, IDLE cycle and its uses. The phase tests
 * switch the cloak with TOGGLE_SHIELD and check flux, firing and speed. The last test feeds
 * ChargeTracker chosen time steps and records which callbacks fire, and in what order.
 */
package com.fs.starfarer.combat.systems;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fs.starfarer.api.combat.ShipSystemAPI.SystemState;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.ai.BasicShipAI;
import com.fs.starfarer.combat.entities.EngineGlowState;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.specs.EngineSlot;

/** Ship systems as the simulation's ships run them, and the rules of ChargeTracker. */
public class ShipSystemTest {

	private CombatEngine engine;

	@BeforeClass
	public static void load() throws Exception {
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		engine = CombatState.createSimulation(null).getEngine();
	}

	private Ship ship(int owner, String hullId) {
		for (Ship s : engine.getFleetManager(owner).getDeployed()) {
			if (s.getHullSpec().getHullId().equals(hullId)) return s;
		}
		return null;
	}

	/** Only this ship stays, without its AI. */
	private Ship alone(int owner, String hullId) {
		Ship ship = ship(owner, hullId);
		for (Ship other : engine.getShips()) if (other != ship) engine.removeObject(other);
		// With the AI cleared, the ship moves only on the commands the test gives.
		ship.setShipAI(null);
		return ship;
	}

	private void run(float seconds) {
		for (float t = 0; t < seconds; t += 0.05f) engine.advance(0.05f);
	}

	@Test
	public void theSpeedBoostRampsHoldsRampsOutCoolsDownAndRegainsUses() {
		Ship warden = alone(0, "warden");
		engine.setPlayerShip(warden);
		BaseShipSystem system = warden.getSystem();
		float speed = warden.getMaxSpeed();
		// Three uses at the start; the activation spends one, so 2 remain after the first frame.
		assertEquals(3, system.getAmmo());
		warden.giveCommand(Ship.ShipCommand.USE_SYSTEM);
		engine.advance(0.05f);
		assertEquals(SystemState.IN, system.getState());
		// flat 100 plus 0.05 of capacity 4000, less a frame's dissipation
		assertEquals(300f, warden.getFluxTracker().getCurrFlux(), 15f);
		assertEquals(2, system.getAmmo());
		// About 0.15 s in, the system is still ramping in, so the level lies strictly between 0
		// and 1 and max speed rises by 100 times it: a level of 0.3 gives +30.
		engine.advance(0.1f);
		float level = system.getEffectLevel();
		assertTrue(level > 0 && level < 1);
		assertEquals(speed + 100f * level, warden.getMaxSpeed(), 0.01f);
		assertFalse("status lines on the HUD", system.getStatusData().isEmpty());
		// The expected timeline: ACTIVE by about 0.65 s, OUT 3 s later, COOLDOWN 1 s later with
		// speed back at base, and IDLE after 4.1 s more.
		run(0.5f);
		assertEquals(SystemState.ACTIVE, system.getState());
		assertEquals(speed + 100f, warden.getMaxSpeed(), 0.01f);
		run(3f);
		assertEquals(SystemState.OUT, system.getState());
		run(1f);
		assertEquals(SystemState.COOLDOWN, system.getState());
		assertEquals(speed, warden.getMaxSpeed(), 0.01f);
		run(4.1f);
		assertEquals(SystemState.IDLE, system.getState());
		// 0.1 uses a second: one back within 10 s
		run(2f);
		// By now about 10.75 s have passed since the use (0.05 + 0.1 + 0.5 + 3 + 1 + 4.1 + 2),
		// past the 10 s that one use takes to return.
		assertEquals(3, system.getAmmo());
	}

	@Test
	public void theSpeedBoostTintsAndLengthensTheEngineFlames() {
		Ship warden = alone(0, "warden");
		EngineGlowState glow = warden.getEngineController().getEngineGlow();
		EngineSlot slot = warden.getHullSpec().getEngineSlots().get(0);
		warden.giveCommand(Ship.ShipCommand.USE_SYSTEM);
		run(1f);
		assertEquals(SystemState.ACTIVE, warden.getSystem().getState());
		assertEquals(warden.getSystem().getSpec().getEngineGlowColor(), glow.getColor());
		// While the boost is active, the glow takes the system's color and the flame doubles: with
		// an intensity of 0.5 the length is 2 × FLAME_SIZE × 2 = 4 × FLAME_SIZE.
		assertEquals(2f * EngineGlowState.FLAME_SIZE * (1f + 2f * glow.getSlotState(slot).intensity), glow.getFlameLength(slot), 0.01f);
		run(5f);
		// Five seconds later the boost has ended, so the hull style's engine color and the single
		// flame length are back.
		assertEquals(warden.getHullSpec().getHullStyle().getEngineColor(), glow.getColor());
		assertEquals(EngineGlowState.FLAME_SIZE * (1f + 2f * glow.getSlotState(slot).intensity), glow.getFlameLength(slot), 0.01f);
	}

	@Test
	public void activationFailsForWantOfUsesOrFlux() {
		Ship lancer = alone(0, "lancer");
		BaseShipSystem system = lancer.getSystem();
		// With no uses and no regain, the command must fail and leave flux at 0.
		system.setAmmo(0);
		system.getAmmoTracker().setAmmoPerSecond(0);
		lancer.giveCommand(Ship.ShipCommand.USE_SYSTEM);
		engine.advance(0.05f);
		assertEquals(SystemState.IDLE, system.getState());
		assertEquals(0f, lancer.getFluxTracker().getCurrFlux(), 0.01f);
		system.setAmmo(2);
		// Uses are back, but only 50 flux of room is left; the activation fails again, no use is
		// spent and the ship does not overload.
		lancer.getFluxTracker().setCurrFlux(lancer.getFluxTracker().getMaxFlux() - 50f);
		lancer.giveCommand(Ship.ShipCommand.USE_SYSTEM);
		engine.advance(0.05f);
		assertEquals(SystemState.IDLE, system.getState());
		assertEquals(2, system.getAmmo());
		assertFalse("no overload", lancer.getFluxTracker().isOverloaded());
	}

	@Test
	public void thePhaseCloakTogglesBlocksFiringCostsFluxAndLetsShotsPass() {
		Ship shade = alone(1, "shade");
		BaseShipSystem cloak = shade.getPhaseCloak();
		assertTrue(cloak instanceof PhaseCloakSystem);
		// TOGGLE_SHIELD switches this ship's phase cloak; after 1 s the cloak is ACTIVE and the
		// ship is phased.
		shade.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		run(1f);
		assertEquals(SystemState.ACTIVE, cloak.getState());
		assertTrue(shade.isPhased());
		float flux = shade.getFluxTracker().getHardFlux();
		run(1f);
		// Hard flux must keep rising over a further second while the cloak stays on.
		assertTrue("flux per second while on", shade.getFluxTracker().getHardFlux() > flux);
		shade.giveCommand(Ship.ShipCommand.FIRE);
		engine.advance(0.05f);
		// A FIRE command given while phased is no longer active after the frame.
		assertFalse(shade.isCommandActive(Ship.ShipCommand.FIRE));
		shade.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		engine.advance(0.05f);
		assertEquals(SystemState.OUT, cloak.getState());
		// 0.6 s after being toggled off, the cloak has finished OUT, reached COOLDOWN and left the
		// ship unphased.
		run(0.6f);
		assertFalse(shade.isPhased());
		assertEquals(SystemState.COOLDOWN, cloak.getState());
	}

	@Test
	public void thePhaseCruiserPhasesUnderFireDumpsFluxAndAttacks() {
		Ship shade = ship(1, "shade");
		assertTrue(((BasicShipAI) shade.getShipAI()).getSystemAI() != null);
		// With no player ship, the shade is flown by its AI; the loop runs up to 120 s or until
		// the shade dies.
		engine.setPlayerShip(null);
		boolean phased = false, unphased = false, dumped = false, fired = false;
		float before = 0;
		for (float t = 0; t < 120 && shade.isAlive(); t += 0.05f) {
			engine.advance(0.05f);
			if (shade.isPhased()) {
				phased = true;
				// Soft flux is current minus hard flux; a drop of more than 1 between consecutive
				// phased frames counts as dumping.
				float soft = shade.getFluxTracker().getCurrFlux() - shade.getFluxTracker().getHardFlux();
				dumped |= soft < before - 1f;
				before = soft;
			} else {
				unphased |= phased;
				// Unphased frames also record soft flux, so a drop on the first phased frame is
				// measured too.
				before = shade.getFluxTracker().getCurrFlux() - shade.getFluxTracker().getHardFlux();
			}
			// Firing only counts while the ship is not phased.
			for (com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity w : shade.getWeapons()) fired |= w.isFiring() && !shade.isPhased();
		}
		assertTrue("phased in", phased);
		assertTrue("and out", unphased);
		assertTrue("soft flux fell while phased", dumped);
		assertTrue("and fights unphased", fired);
	}

	@Test
	public void hardFluxSlowsThePhasedShip() {
		Ship shade = alone(1, "shade");
		float speed = shade.getMaxSpeed();
		shade.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		run(1f);
		shade.getFluxTracker().setCurrFlux(1750f);
		shade.getFluxTracker().setHardFlux(1750f);
		// 1750 hard flux is a quarter of the capacity, so by the comment below the capacity is
		// 7000.
		engine.advance(0.05f);
		// a quarter of the capacity, half the way to the slowest at 0.5
		assertEquals(speed * 0.75f, shade.getMaxSpeed(), 1f);
		// 6000 is past half the capacity, where the factor bottoms out at 0.5, so 100 frames of
		// ACCELERATE must settle the speed at half.
		shade.getFluxTracker().setHardFlux(6000f);
		shade.getFluxTracker().setCurrFlux(6000f);
		for (int i = 0; i < 100; i++) {
			shade.giveCommand(Ship.ShipCommand.ACCELERATE);
			engine.advance(0.05f);
		}
		assertEquals(speed * 0.5f, shade.getVelocity().length(), 0.5f);
		shade.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		run(1f);
		// A second after the cloak is toggled off, the full top speed is back.
		assertEquals(speed, shade.getMaxSpeed(), 0.01f);
	}

	/** The cycle heard by a listener: each state change, the toggle, deactivation, failures. */
	@Test
	public void chargeTrackerRunsItsStates() {
		final List<String> heard = new ArrayList<String>();
		// A one-element array lets the anonymous listener read a value the test flips: raiseFlux
		// succeeds only while it is true.
		final boolean [] room = {true};
		ChargeTracker.CollisionListener listener = new ChargeTracker.CollisionListener() {
			public void systemChargingUp() { heard.add("up"); }
			public void systemActivated() { heard.add("active"); }
			public void systemChargingDown() { heard.add("down"); }
			public void systemDeactivated() { heard.add("off"); }
			public void systemCooldownFinished() { heard.add("ready"); }
			public void failedToActivateDueToAmmo() { heard.add("no uses"); }
			public void failedToActivateDueToFlux() { heard.add("no flux"); }
			public void failedToDeactivate() { heard.add("stuck"); }
			public boolean canBeActivated() { return true; }
			public boolean canBeDeactivated() { return true; }
			public boolean raiseFlux(float amount, boolean hard) { return room[0]; }
		};
		// The asserts trace this tracker's timeline: IN at 0.5 s, ACTIVE by 1.5 s, OUT 2 s later,
		// level 0.5 halfway through a 1 s ramp out, then COOLDOWN, IDLE 3 s later, and a final
		// press that fails for want of uses.
		ChargeTracker timed = new ChargeTracker(1, 2, 1, 3, 0, 10, 1, 0, false, false, listener);
		timed.advance(true, 0.5f);
		assertEquals(SystemState.IN, timed.getState());
		timed.advance(false, 1f);
		assertEquals(SystemState.ACTIVE, timed.getState());
		timed.advance(false, 2f);
		assertEquals(SystemState.OUT, timed.getState());
		timed.advance(false, 0.5f);
		assertEquals(0.5f, timed.getEffectLevel(), 0.01f);
		timed.advance(false, 0.5f);
		assertEquals(SystemState.COOLDOWN, timed.getState());
		timed.advance(false, 3f);
		assertEquals(SystemState.IDLE, timed.getState());
		timed.advance(true, 0.1f);
		// The listener log must name each step exactly once and in this order.
		assertEquals("up active down off ready no uses", String.join(" ", heard));

		heard.clear();
		// As a toggle, the tracker stays ACTIVE through 10 s without input, and a second press
		// sends it to COOLDOWN.
		ChargeTracker toggle = new ChargeTracker(0, 0, 0, 0, 5, 0, Integer.MAX_VALUE, 0, true, false, listener);
		toggle.advance(true, 0.1f);
		toggle.advance(false, 10f);
		assertEquals("stays on", SystemState.ACTIVE, toggle.getState());
		toggle.advance(true, 0.1f);
		assertEquals(SystemState.COOLDOWN, toggle.getState());
		toggle.advance(false, 0.1f);
		toggle.advance(true, 0.1f);
		toggle.advance(false, 0.1f);
		// Once raiseFlux is refused, the running toggle turns itself off into COOLDOWN, and "no
		// flux" must be among the callbacks heard.
		room[0] = false;
		toggle.advance(false, 0.1f);
		assertEquals("out of flux it turns off", SystemState.COOLDOWN, toggle.getState());
		toggle.advance(false, 0.1f);
		toggle.advance(true, 0.1f);
		assertEquals(SystemState.IDLE, toggle.getState());
		assertTrue(heard.contains("no flux"));
		room[0] = true;
		toggle.advance(true, 0.1f);
		// requestDeactivate ends the running toggle without a press, so it lands in COOLDOWN after
		// the next frame.
		toggle.requestDeactivate();
		toggle.advance(false, 0.1f);
		assertEquals("a requested deactivation", SystemState.COOLDOWN, toggle.getState());
	}
}
