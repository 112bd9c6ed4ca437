/*
 * Checks missiles and beams inside a simulation from CombatState, with the field cleared to chosen
 * ships before each test. Missiles are built straight from a weapon's projectile spec and added to
 * the engine. Most checks hold ships still, or at a set velocity, by writing velocities again
 * before every engine step. Damage is compared before and after through damageTaken, a figure that
 * rises when hull, flux or armor change. Guidance and target finding are also tested directly
 * through AIUtils, and BeamRenderer's texture scrolling through its state alone.
 */
package com.fs.starfarer.combat.weapons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.GuidedMissileAI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.ai.AIUtils;
import com.fs.starfarer.combat.ai.missile.MissileAI;
import com.fs.starfarer.combat.ai.missile.MissileAISidewinder;
import com.fs.starfarer.combat.entities.BeamWeaponRay;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.specs.MissileProjectileSpec;
import com.fs.starfarer.loading.specs.ProjectileWeaponSpec;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.renderers.BeamRenderer;

/** Missiles and beams in the simulation as CombatState builds it. */
public class MissilesAndBeamsTest {

	/**
	 * Replaced before every test, so ships removed or moved in one test never reach the next.
	 */
	private CombatEngine engine;

	@BeforeClass
	public static void load() throws Exception {
		// Runs once for the class, before any simulation is built from the loaded specs.
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		// Only the engine is kept; each test starts from the fleets as the simulation deploys
		// them.
		engine = CombatState.createSimulation(null).getEngine();
	}

	/**
	 * Matches the first deployed ship of that side with the hull id, or returns null. The side
	 * matters: the beam test takes one warden from side 0 and another from side 1.
	 */
	private Ship ship(int owner, String hullId) {
		for (Ship s : engine.getFleetManager(owner).getDeployed()) {
			if (s.getSpec().getHullSpec().getHullId().equals(hullId)) return s;
		}
		return null;
	}

	private static WeaponEntity weapon(Ship ship, String id) {
		// First weapon with that id, or null, which launch would then dereference.
		for (WeaponEntity w : ship.getWeapons()) if (w.getId().equals(id)) return w;
		return null;
	}

	/** Only these ships stay on the field. */
	private void only(Ship ... keep) {
		for (Ship other : engine.getShips()) {
			boolean kept = false;
			// Compares by identity, so only the very objects passed in are kept.
			for (Ship k : keep) kept |= k == other;
			if (!kept) engine.removeObject(other);
		}
	}

	/** A missile of the weapon, launched at the point toward the facing and added to the field. */
	private Missile launch(WeaponEntity weapon, Vector2f from, float facing, Vector2f targetPoint) {
		// The two casts hold only for a projectile weapon whose projectile is a missile; a beam
		// weapon would throw ClassCastException.
		MissileProjectileSpec spec = (MissileProjectileSpec) ((ProjectileWeaponSpec) weapon.getSpec()).getProjectileSpec();
		Missile missile = new Missile(spec, weapon, from, facing, targetPoint);
		// Without this the engine never advances the missile or lets it hit anything.
		engine.addObject(missile);
		return missile;
	}

	private static float damageTaken(Ship ship) {
		float armor = 0;
		for (float [] column : ship.getArmorGrid().getGrid()) for (float cell : column) armor += cell;
		// Lost hull plus current flux minus the remaining armor. The total armor makes the figure
		// itself meaningless, but it cancels when two readings are compared: 1000 of 1000 hull, no
		// flux and 500 armor gives -500, and losing 100 armor then gives -400.
		return ship.getMaxHitpoints() - ship.getHitpoints() + ship.getFluxTracker().getCurrFlux() - armor;
	}

	@Test
	public void missilesHomeOnAMovingShipAndHit() {
		Ship lancer = ship(1, "lancer");
		Ship target = ship(0, "warden");
		// The lancer only supplies the weapon; it leaves the field, yet its rack still makes
		// missiles.
		only(target);
		target.getLocation().set(0, 0);
		Vector2f from = new Vector2f(-700, -300);
		Missile missile = launch(weapon(lancer, "missile_rack"), from, 0f, target.getLocation());
		assertTrue(missile.getAI() instanceof MissileAI);
		float before = damageTaken(target);
		// 120 steps of 0.025 s is 3 s, the same bound the flight time check below uses. The
		// velocity is written every step so the target keeps 80 units/s upward whatever the engine
		// does to it.
		for (int i = 0; i < 120 && !missile.didHit(); i++) {
			target.getVelocity().set(0, 80);
			engine.advance(0.025f);
		}
		assertTrue("hit before its flight time ran out", missile.didHit());
		assertTrue(missile.getElapsed() <= 3f);
		assertTrue(damageTaken(target) > before + 100f);
		// 40 more steps, one second, for the explosion to run out.
		for (int i = 0; i < 40; i++) engine.advance(0.025f);
		assertFalse("the explosion fades and is gone", engine.getObjects(Missile.class).contains(missile));
	}

	@Test
	public void missilesDriftAndBurnOutWhenTheyLoseTheirTarget() {
		Ship lancer = ship(1, "lancer");
		Ship target = ship(0, "warden");
		only(target);
		target.getLocation().set(2000, 0);
		// Launched at the origin facing 90 degrees, while the target sits 2000 units along +x.
		Missile missile = launch(weapon(lancer, "missile_rack"), new Vector2f(), 90f, target.getLocation());
		// One step lets the AI take the target before it is removed.
		engine.advance(0.025f);
		assertSame(target, ((GuidedMissileAI) missile.getAI()).getTarget());
		engine.removeObject(target);
		engine.advance(0.025f);
		assertNull("the target is gone", ((GuidedMissileAI) missile.getAI()).getTarget());
		float facing = missile.getFacing();
		while (!missile.isFizzling()) engine.advance(0.025f);
		// The 0.03 tolerance is just over one 0.025 s step.
		assertEquals("flames out at its flight time", 3f, missile.getElapsed(), 0.03f);
		assertEquals("drifted on without turning", facing, missile.getFacing(), 5f);
		assertTrue(missile.getVelocity().length() > 0);
		Vector2f at = new Vector2f(missile.getLocation());
		engine.advance(0.5f);
		// More than 50 units in 0.5 s is an average above 100 units/s.
		assertTrue("keeps drifting", Utils.getDistance(at, missile.getLocation()) > 50);
		// 1.1 s after flame-out in all, the missile is off the field.
		engine.advance(0.6f);
		assertFalse(engine.getObjects(Missile.class).contains(missile));
	}

	@Test
	public void sidewinderCancelsTheBearingDriftAndHits() {
		Ship bastion = ship(1, "bastion");
		Ship target = ship(0, "lancer");
		only(target);
		target.getLocation().set(0, 0);
		// launched ahead of the target's path, with no ship target: it must find one
		Missile missile = launch(weapon(bastion, "sidewinder_pod"), new Vector2f(-600, 200), 0f, null);
		assertTrue(missile.getAI() instanceof MissileAISidewinder);
		boolean turned = false;
		float before = damageTaken(target);
		// 100 steps of 0.025 s is 2.5 s, with the target held at 120 units/s upward.
		for (int i = 0; i < 100 && !missile.didHit(); i++) {
			target.getVelocity().set(0, 120);
			engine.advance(0.025f);
			if (i == 0) assertSame(target, ((GuidedMissileAI) missile.getAI()).getTarget());
			// Collects a turn in either direction on any step.
			turned |= missile.wasCommandGiven(Ship.ShipCommand.TURN_RIGHT) || missile.wasCommandGiven(Ship.ShipCommand.TURN_LEFT);
		}
		assertTrue(turned);
		assertTrue(missile.didHit());
		assertTrue(damageTaken(target) > before);
	}

	@Test
	public void beamsReachTheFirstTargetShortenAndDamageItWithAGlow() {
		Ship warden = ship(0, "warden");
		Ship near = ship(1, "lancer");
		Ship far = ship(1, "warden");
		only(warden, near, far);
		warden.getLocation().set(0, 0);
		// the beam's slot faces the ship's left: facing down, it faces +x
		warden.setFacing(270f);
		// Both targets lie on the +x axis, the near one in front, so the beam meets it first.
		near.getLocation().set(400, 0);
		far.getLocation().set(650, 0);
		// Disabled so neither fires back during the test.
		for (WeaponEntity w : near.getWeapons()) w.disable(true);
		for (WeaponEntity w : far.getWeapons()) w.disable(true);
		// no AI on the far ship: its system's flux would count as damage
		far.setShipAI(null);
		WeaponEntity beamWeapon = weapon(warden, "beam_laser");
		float nearBefore = damageTaken(near), farBefore = damageTaken(far);
		BeamWeaponRay beam = null;
		// 40 steps, one second: each writes zero velocities, aims again at the near ship and holds
		// the trigger. The beam is taken from the first step that has one.
		for (int i = 0; i < 40; i++) {
			warden.getVelocity().set(0, 0);
			near.getVelocity().set(0, 0);
			far.getVelocity().set(0, 0);
			beamWeapon.setAimTarget(new Vector2f(near.getLocation()));
			beamWeapon.setTrigger();
			engine.advance(0.025f);
			if (beam == null) beam = beamWeapon.getBeam();
		}
		assertNotNull(beam);
		assertTrue(engine.getObjects(BeamWeaponRay.class).contains(beam));
		float length = beam.getLength();
		// The near ship's centre is 400 units out and its edge about its collision radius closer.
		// The 40 units are slack on that lower bound.
		assertTrue("shortened to the near ship: " + length, length < 400 && length > 400 - near.getCollisionRadius() - 40);
		assertTrue(beam.isHittingSomething());
		assertTrue(beam.getHitGlowBrightness() > 0);
		assertSame(near, beam.getDamageTarget());
		assertTrue(damageTaken(near) > nearBefore);
		assertEquals("the far ship is behind the near one", farBefore, damageTaken(far), 0.001f);
		// Nothing moved, so the end point of the last frame matches the present one.
		assertEquals("the end point of the frame before", beam.getTo(), beam.getRayEndPrevFrame());
		// Two seconds with the trigger released.
		for (int i = 0; i < 80; i++) engine.advance(0.025f);
		assertFalse("charged down and gone", engine.getObjects(BeamWeaponRay.class).contains(beam));
	}

	@Test
	public void aDestroyedShipLeavesNoBeam() {
		Ship warden = ship(0, "warden");
		only(warden);
		WeaponEntity beamWeapon = weapon(warden, "beam_laser");
		// No step bound: loops until the weapon has a beam.
		while (beamWeapon.getBeam() == null) {
			beamWeapon.setTrigger();
			engine.advance(0.025f);
		}
		// 50 hits of 5000 to destroy the warden.
		for (int i = 0; i < 50; i++) warden.applyDamage(warden.getLocation(), 5000);
		engine.advance(0.025f);
		engine.advance(0.025f);
		assertTrue(engine.getObjects(BeamWeaponRay.class).isEmpty());
	}

	@Test
	public void beamDamageComesInBatchesOfAbout0_1Seconds() {
		Ship warden = ship(0, "warden");
		only(warden);
		WeaponEntity beamWeapon = weapon(warden, "beam_laser");
		// The warden is alone, so nothing stands in the beam's path.
		beamWeapon.setAimTarget(new Vector2f(500, 0));
		// Waits for full charge so each batch below carries the whole damage.
		while (beamWeapon.getBeam() == null || beamWeapon.getWeaponTracker().getChargeLevel() < 1f) {
			beamWeapon.setTrigger();
			engine.advance(0.02f);
		}
		BeamWeaponRay beam = beamWeapon.getBeam();
		// The beam is stepped directly, without the engine, 0.2 s before counting starts.
		for (int i = 0; i < 10; i++) beam.advance(0.02f);
		int batches = 0;
		float seconds = 0f;
		// 25 steps of 0.02 s is 0.5 s, so 4 or 5 batches at 0.1 s each, totalling about 0.5 s.
		for (int i = 0; i < 25; i++) {
			beam.advance(0.02f);
			if (beam.getDamageInfo().getDpsDuration() > 0) {
				batches++;
				seconds += beam.getDamageInfo().getDpsDuration();
				assertEquals("full charge: the whole damage", 1f, beam.getDamageInfo().getMultiplier(), 0.001f);
				assertEquals("its damage per second", 100f, beam.getDamageInfo().getDamage(), 0.01f);
			} else {
				assertEquals("nothing between batches", 0f, beam.getDamageInfo().getMultiplier(), 0f);
			}
		}
		assertTrue("one batch each 0.1 s of 0.5 s: " + batches, batches >= 4 && batches <= 5);
		assertTrue(seconds >= 0.38f && seconds <= 0.62f);
	}

	@Test
	public void beamStateScrollsItsTexturesOncePer128Units() {
		BeamRenderer.BeamState state = new BeamRenderer.BeamState(BeamRenderer.BeamTexture.SMOOTH);
		assertNotNull(state.getFringeTexture());
		state.scroll(0.25f, 128f, 2f);
		// Offsets are read after wrapping, so a value past 1 returns as its fractional part.
		assertEquals(0.75f, state.getFringeOffset(), 0.001f);
		assertEquals("the core twice as fast", 0.5f, state.getCoreOffset(), 0.001f);
		state.scroll(0.5f, 128f, 2f);
		assertEquals(0.25f, state.getFringeOffset(), 0.001f);
		assertEquals("wrapped back into 0 to 1", 0.5f, state.getCoreOffset(), 0.001f);
	}

	@Test
	public void targetsAreFoundAtAPointByCollisionClassInOrder() {
		Ship lancer = ship(1, "lancer");
		Ship warden = ship(0, "warden");
		only(lancer, warden);
		lancer.getLocation().set(0, 0);
		warden.getLocation().set(3000, 0);
		// The missile belongs to side 1 and starts 50 units from the lancer, which stands at the
		// origin.
		Missile missile = launch(weapon(lancer, "missile_rack"), new Vector2f(0, 50), 0f, null);
		Vector2f nearWarden = new Vector2f(3000 + warden.getCollisionRadius() + 50, 0);
		// The owner passed is the searching side: side 1 finds the side 0 warden. It is found 50
		// units beyond its collision radius but not 150.
		assertSame(warden, AIUtils.findTargetAt(nearWarden, 1, CollisionClass.SHIP));
		assertNull("own side", AIUtils.findTargetAt(nearWarden, 0, CollisionClass.SHIP));
		assertNull("too far", AIUtils.findTargetAt(new Vector2f(3000 + warden.getCollisionRadius() + 150, 0), 1, CollisionClass.SHIP));
		assertNull("wrong class", AIUtils.findTargetAt(nearWarden, 1, CollisionClass.FIGHTER));
		// the first class with a find wins, before nearer ones of later classes
		assertSame(missile, AIUtils.findTargetNear(new Vector2f(0, 0), 0, CollisionClass.MISSILE_NO_FF, CollisionClass.SHIP));
		// From the origin the lancer is nearer than the missile at 50 units, yet whichever class
		// is listed first decides the result.
		assertSame(lancer, AIUtils.findTargetNear(new Vector2f(0, 0), 0, CollisionClass.SHIP, CollisionClass.MISSILE_NO_FF));
	}

	@Test
	public void interceptPointLeadsAMovingTarget() {
		Ship lancer = ship(1, "lancer");
		Ship warden = ship(0, "warden");
		only(warden);
		warden.getLocation().set(800, 0);
		warden.getVelocity().set(0, 300);
		Missile missile = launch(weapon(lancer, "missile_rack"), new Vector2f(), 0f, null);
		// The velocity is overwritten so the missile closes at exactly 400 units/s.
		missile.getVelocity().set(400, 0);
		// 800^2 + (300 t)^2 = (400 t)^2 gives t = 3.024
		Vector2f point = AIUtils.getInterceptPoint(missile, 1f, warden, 0f);
		assertEquals(800f, point.x, 0.01f);
		// 300 units/s for 3.024 s is 907.1 units up, with x staying at the target's 800.
		assertEquals(907.1f, point.y, 0.5f);
		// 907.1 / 1.5 = 604.7.
		assertEquals("a divisor of 1.5 leads two thirds as far", 604.7f, AIUtils.getInterceptPoint(missile, 1.5f, warden, 0f).y, 0.5f);
		warden.getVelocity().set(0, 500);
		// At 500 units/s the target outruns 400, so there is no solution and the point is its
		// present one.
		assertEquals("a target it can't catch: where it is", 0f, AIUtils.getInterceptPoint(missile, 1f, warden, 0f).y, 0f);
	}

	@Test
	public void aBrakingMissileDoesNotAccelerateInTheSameFrame() {
		Ship lancer = ship(1, "lancer");
		Ship warden = ship(0, "warden");
		only(warden);
		warden.getLocation().set(3000, 0);
		Missile missile = launch(weapon(lancer, "missile_rack"), new Vector2f(), 0f, warden.getLocation());
		// facing the target far off, but flying away from it
		missile.getVelocity().set(-300, 0);
		// Two steps, so the AI has seen the reversed velocity before the commands are read.
		engine.advance(0.02f);
		engine.advance(0.02f);
		assertTrue(missile.wasCommandGiven(Ship.ShipCommand.DECELERATE));
		assertFalse(missile.wasCommandGiven(Ship.ShipCommand.ACCELERATE));
	}
}
