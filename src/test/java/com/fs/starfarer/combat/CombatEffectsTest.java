/*
 * Drives the combat simulation with ship AI removed, so ships move only on the commands given
 * here, and checks the visual side effects of play. Engines leave contrails that smoke or glow by
 * engine type, a missile leaves a ribbon trail that ends with it, and the three battle objectives
 * each have a billboard and an effect entity. Capture is traced through time: one side near an
 * objective fills its progress over the capture time, takes it and starts its effect; both sides
 * near freeze the count; nobody near resets it. Two tests work on a ContrailEngine directly and
 * reach its private trail points by reflection.
 */
package com.fs.starfarer.combat;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.impl.combat.BaseBattleObjectiveEffect;
import com.fs.starfarer.combat.entities.BattleObjective;
import com.fs.starfarer.combat.entities.Billboard;
import com.fs.starfarer.combat.entities.ContrailEngine;
import com.fs.starfarer.combat.entities.CustomCombatEntity;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.Ship.ShipCommand;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.specs.EngineSlot;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;

/** Contrails, missile ribbons and battle objectives in the simulation CombatState builds. */
public class CombatEffectsTest {

	private CombatEngine engine;

	@BeforeClass
	public static void load() throws Exception {
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		engine = CombatState.createSimulation(null).getEngine();
		// Without AI no ship steers or fires on its own, so every movement comes from the commands
		// that run() gives.
		for (Ship s : engine.getShips()) s.setShipAI(null);
	}

	/**
	 * Returns the first deployed ship of that owner with the hull id, or null when there is none.
	 */
	static Ship ship(CombatEngine engine, int owner, String hullId) {
		for (Ship s : engine.getFleetManager(owner).getDeployed()) {
			if (s.getHullSpec().getHullId().equals(hullId)) return s;
		}
		return null;
	}

	/**
	 * Removes every ship that isn't passed in; kept ships are matched with equals through a list
	 * view of the array.
	 */
	static void only(CombatEngine engine, Ship ... keep) {
		for (Ship other : engine.getShips()) {
			if (!java.util.Arrays.asList(keep).contains(other)) engine.removeObject(other);
		}
	}

	private void run(float seconds, Ship ship, ShipCommand command) {
		// Takes steps of 0.05 seconds until t reaches the span, so one second is about 20 steps;
		// because t sums floats, the count can be off by one. Any command is given again before
		// every step.
		for (float t = 0; t < seconds; t += 0.05f) {
			if (ship != null) ship.giveCommand(command);
			engine.advance(0.05f);
		}
	}

	@Test
	public void enginesLeaveContrailsWhileOn() {
		Ship warden = ship(engine, 0, "warden");
		Ship lancer = ship(engine, 0, "lancer");
		only(engine, warden, lancer);
		run(1f, null, null);
		// Engines that were never switched on leave no smoke after a second.
		assertTrue("idle engines leave none", engine.getSmokyContrailParticles().getParticles().isEmpty());
		assertEquals(2, warden.getEngineController().getGlowState().getEmitters().size());
		run(1f, warden, ShipCommand.ACCELERATE);
		// low tech engines smoke, high tech ones glow
		assertFalse(engine.getSmokyContrailParticles().getParticles().isEmpty());
		assertTrue(engine.getGlowyContrailParticles().getParticles().isEmpty());
		run(1f, lancer, ShipCommand.ACCELERATE);
		assertFalse(engine.getGlowyContrailParticles().getParticles().isEmpty());
		// engines off: the puffs age out and no new ones come
		run(2f, warden, ShipCommand.DECELERATE);
		assertTrue(engine.getSmokyContrailParticles().getParticles().isEmpty());
		EngineSlot slot = warden.getHullSpec().getEngineSlots().get(0);
		// Once braking replaces thrust, the glow of the first engine slot falls to 0.4 or less.
		assertTrue(warden.getEngineController().getGlowState().getSlotState(slot).intensity <= 0.4f);
	}

	@Test
	public void missilesLeaveRibbonTrailsThatEndWithThem() {
		Ship lancer = ship(engine, 0, "lancer");
		only(engine, lancer);
		WeaponEntity rack = null;
		// The rack is found by weapon id; with no missile_rack, the spec lookup below throws.
		for (WeaponEntity w : lancer.getWeapons()) if (w.getId().equals("missile_rack")) rack = w;
		MissileProjectileSpec spec = (MissileProjectileSpec) ((ProjectileWeaponSpec) rack.getSpec()).getProjectileSpec();
		// A missile from that rack, placed 2000 units below the origin with facing 0 and null as
		// the last argument.
		Missile missile = new Missile(spec, rack, new Vector2f(0, -2000), 0f, null);
		engine.addObject(missile);
		run(0.5f, null, null);
		assertTrue(engine.getContrailEngine().hasTrail(missile));
		// Half a second of flight lays down more than three trail points.
		assertTrue(points(engine.getContrailEngine(), missile).size() > 3);
		// After six more seconds the missile has left the engine, and its trail has to go with it.
		run(6f, null, null);
		assertFalse(engine.getObjects(Missile.class).contains(missile));
		assertFalse("the trail ends with its missile", engine.getContrailEngine().hasTrail(missile));
	}

	@SuppressWarnings("unchecked")
	private static List<Object> points(ContrailEngine contrails, Object key) {
		try {
			Field trails = ContrailEngine.class.getDeclaredField("trails");
			trails.setAccessible(true);
			Object trail = ((Map<Object, Object>) trails.get(contrails)).get(key);
			Field points = trail.getClass().getDeclaredField("points");
			points.setAccessible(true);
			return (List<Object>) points.get(trail);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void trailPointsAgeAndExpiredOnesAreTrimmed() {
		ContrailEngine contrails = new ContrailEngine();
		Object key = "trail";
		contrails.addContrail(key, java.awt.Color.white, 6f, 1f, 10f, 10f, 1f, ContrailEngine.ContrailWidthMode.WIDEN, EngineSlot.BlendMode.GLOW);
		// Points at x = 0, 20, 40, 60 and 80 are 20 apart, and all five are kept.
		for (int i = 0; i < 5; i++) contrails.addPoint(key, new Vector2f(i * 20f, 0), new Vector2f(), 1f);
		// 85 is only 5 from the last point at 80, so it is dropped and the count stays at 5.
		contrails.addPoint(key, new Vector2f(85f, 0), new Vector2f(), 1f);
		assertEquals("a point closer than the minimum segment is skipped", 5, points(contrails, key).size());
		contrails.advance(0.5f);
		assertEquals(5, points(contrails, key).size());
		// All points remain at 0.5 seconds, and by 1.1 seconds only one is left, so a point's
		// lifetime here falls between those times.
		contrails.advance(0.6f);
		assertEquals("fully aged points leave, down to one", 1, points(contrails, key).size());
		// An ended trail is gone after the next advance.
		contrails.endTrail(key);
		contrails.advance(0.1f);
		assertFalse(contrails.hasTrail(key));
	}

	@Test
	public void contrailEngineMainRuns() {
		// System.out is swapped for a buffer and restored in finally, so even a main that throws
		// leaves the real stream in place.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			ContrailEngine.main(new String [0]);
		} finally {
			System.setOut(out);
		}
		// trim drops any trailing line break before the printed text is compared.
		assertEquals("here", buffer.toString().trim());
	}

	private BattleObjective objectiveAt(float x) {
		// Matches the x coordinate exactly, so only exact values such as 0, 1500 or -1500 find an
		// objective; any other x gives null.
		for (BattleObjective o : engine.getObjects(BattleObjective.class)) if (o.getLocation().x == x) return o;
		return null;
	}

	@Test
	public void objectivesArePlacedDrawnAndNamed() {
		List<BattleObjective> objectives = engine.getObjects(BattleObjective.class);
		assertEquals(3, objectives.size());
		assertEquals(3, engine.getObjects(Billboard.class).size());
		assertEquals("each effect draws its objective", 3, engine.getObjects(CustomCombatEntity.class).size());
		for (BattleObjective o : objectives) {
			assertEquals(BattleObjective.NO_OWNER, o.getOwner());
			assertTrue(engine.getObjects(Billboard.class).contains(o.getBillboard()));
			assertEquals(o.getSpec().getName(), o.getBillboard().getRenderer().getText());
			assertTrue(o.getSpec().getName().equals("Relay Station") || o.getSpec().getName().equals("Beacon"));
		}
		for (CustomCombatEntity e : engine.getObjects(CustomCombatEntity.class)) {
			assertNotNull(objectiveAt(e.getLocation().x));
			// Each effect's entity shares the location of its objective.
			assertEquals(e.getLocation(), objectiveAt(e.getLocation().x).getLocation());
		}
	}

	@Test
	public void aShipNearAnObjectiveForItsCaptureTimeTakesItAndItsEffectRuns() {
		Ship warden = ship(engine, 0, "warden");
		only(engine, warden);
		BattleObjective o = objectiveAt(0f);
		// Progress fills linearly over this time, as the 0.1 / time check in the other test shows.
		// After time - 0.5 seconds it is 1 - 0.5 / time, which is above 0.9 only if time exceeds
		// 5.
		float time = o.getSpec().getCaptureTime();
		// The ship is placed 200 units from the objective at x = 0, which is within capture reach.
		warden.getLocation().set(0, 200);
		run(time - 0.5f, null, null);
		assertEquals(BattleObjective.NO_OWNER, o.getOwner());
		assertTrue(o.getCaptureProgress() > 0.9f);
		BaseBattleObjectiveEffect effect = (BaseBattleObjectiveEffect) o.getEffect();
		// The effect's clock stays at zero until someone owns the objective.
		assertEquals("no effect while nobody holds it", 0f, effect.getElapsed(), 0f);
		run(1f, null, null);
		assertEquals(0, o.getOwner());
		// Taking the objective resets its progress to zero.
		assertEquals(0f, o.getCaptureProgress(), 0f);
		warden.getLocation().set(0, -3000);
		run(2f, null, null);
		assertEquals("held after its taker leaves", 0, o.getOwner());
		// Capture lands about 0.5 seconds into the one-second run, so the effect has that half
		// second plus the two seconds after it: 2.5, within 0.15 for step rounding.
		assertEquals(2.5f, effect.getElapsed(), 0.15f);
		// No ship went near the objective at x = 1500, so nobody owns it.
		assertEquals(BattleObjective.NO_OWNER, objectiveAt(1500f).getOwner());
	}

	@Test
	public void bothSidesNearHoldTheCountAndLeavingStartsItOver() {
		Ship warden = ship(engine, 0, "warden");
		Ship enemy = ship(engine, 1, "warden");
		only(engine, warden, enemy);
		BattleObjective o = objectiveAt(-1500f);
		// The warden stands 150 units above the objective, and the enemy later stands 150 below
		// it.
		warden.getLocation().set(-1500, 150);
		run(3f, null, null);
		float progress = o.getCaptureProgress();
		assertTrue(progress > 0);
		enemy.getLocation().set(-1500, -150);
		run(o.getSpec().getCaptureTime(), null, null);
		// With both sides near, a whole capture time passes and progress holds its value.
		assertEquals(progress, o.getCaptureProgress(), 0.01f);
		assertEquals(BattleObjective.NO_OWNER, o.getOwner());
		warden.getLocation().set(-1500, 3000);
		run(0.1f, null, null);
		// After the warden leaves, progress reads 0.1 / time after 0.1 seconds: the enemy's count
		// starts from zero instead of going on from the warden's.
		assertEquals("the enemy alone starts its own count", 0.1f / o.getSpec().getCaptureTime(), o.getCaptureProgress(), 0.01f);
		enemy.getLocation().set(-1500, -3000);
		run(0.1f, null, null);
		// With nobody near, progress drops back to zero within a tenth of a second.
		assertEquals(0f, o.getCaptureProgress(), 0f);
	}
}
