/*
 * Tests weapons, shots and damage in a simulation built fresh by CombatState for each test. Some
 * run the whole engine: ships fire until one is destroyed, and a ship at zero combat readiness
 * malfunctions. Others step a single weapon by hand or call applyDamage directly, to check turret
 * arcs, charge, ammo, barrel order, animation frames, damage multipliers, and the disabling and
 * repair of parts. Ships are found by side and hull id, and the field is cleared of other ships
 * where stray fire would spoil the counts.
 */
package com.fs.starfarer.combat.weapons;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.campaign.fleet.FleetMember;
import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.CombatState;
import com.fs.starfarer.combat.FloatingTextManager;
import com.fs.starfarer.combat.entities.Projectile;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.entities.ship.ShipEngineController.ShipEngine;
import com.fs.starfarer.combat.entities.ship.trackers.ChargeState;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.loading.ResourceLoaderState;
import com.fs.starfarer.loading.SpecStore;
import com.fs.starfarer.loading.specs.HullVariantSpec;
import com.fs.starfarer.prototype.Utils;

/** Weapons, shots and damage in the simulation as CombatState builds it. */
public class WeaponsTest {

	private CombatState state;
	private CombatEngine engine;

	@BeforeClass
	public static void load() throws Exception {
		new ResourceLoaderState().load();
	}

	@Before
	public void setUp() throws Exception {
		// Built before every test, so earlier damage and removals never carry over.
		state = CombatState.createSimulation(null);
		engine = state.getEngine();
	}

	private void run(float seconds) {
		// t adds up in float, so a run can take one step more than seconds / 0.05.
		for (float t = 0; t < seconds; t += 0.05f) engine.advance(0.05f);
	}

	private Ship ship(int owner, String hullId) {
		for (Ship s : engine.getFleetManager(owner).getDeployed()) {
			if (s.getSpec().getHullSpec().getHullId().equals(hullId)) return s;
		}
		return null;
	}

	private static WeaponEntity weapon(Ship ship, String id) {
		for (WeaponEntity w : ship.getWeapons()) if (w.getId().equals(id)) return w;
		return null;
	}

	/** Only this ship stays on the field, so nothing else shoots or is shot at. */
	private void alone(Ship ship) {
		// Both sides are cleared.
		for (Ship other : engine.getShips()) if (other != ship) engine.removeObject(other);
	}

	@Test
	public void shipsFireAtEachOtherAndAreDestroyed() {
		Ship lancer = ship(1, "lancer");
		assertEquals(3, lancer.getWeapons().size());
		assertEquals(2, lancer.getWeaponGroups().size());
		boolean sawShots = false, turretsInArc = true;
		// standing where deployed, shields down: without their AI
		for (Ship s : engine.getShips()) s.setShipAI(null);
		// At most 1200 steps of 0.05 s, 60 s, stopping at the first ship removed from the 8.
		for (int i = 0; i < 1200 && engine.getShips().size() == 8; i++) {
			engine.advance(0.05f);
			sawShots |= !engine.getObjects(Projectile.class).isEmpty();
			for (Ship s : engine.getShips()) {
				for (WeaponEntity w : s.getWeapons()) {
					float base = s.getFacing() + w.getSlot().getAngle();
					// The turret must stay within half the slot's arc of hull facing plus slot
					// angle, with 0.01 degrees of slack.
					turretsInArc &= Utils.getAngleDiff(base, w.getCurrAngle()) <= w.getSlot().getArc() / 2f + 0.01f;
				}
			}
		}
		assertTrue(sawShots);
		assertTrue("turrets stay within their arcs", turretsInArc);
		// Exactly 7, since the loop stops at the first removal.
		assertEquals("a ship was destroyed and removed", 7, engine.getShips().size());
		float damaged = 0;
		for (Ship s : engine.getShips()) damaged += s.getMaxHitpoints() - s.getHitpoints();
		assertTrue(damaged > 0);
	}

	@Test
	public void turretTracksItsTargetAndIdleReturns() {
		Ship warden = ship(0, "warden");
		WeaponEntity front = warden.getWeapons().get(0);
		Vector2f right = new Vector2f(warden.getLocation().x + 300, warden.getLocation().y + 5);
		front.setAimTarget(right);
		// Only the weapon is stepped, for 3 s, so the ship and the point stay put.
		for (int i = 0; i < 60; i++) front.advance(0.05f);
		assertEquals(Utils.getAngle(Vector2f.sub(right, front.getLocation(), null)), front.getCurrAngle(), 1f);
		// behind the ship: outside the 240 degree arc, held at its edge
		front.setAimTarget(new Vector2f(warden.getLocation().x, warden.getLocation().y - 500));
		for (int i = 0; i < 100; i++) front.advance(0.05f);
		// 120 is half of the 240 degree arc.
		assertEquals(120f, Utils.getAngleDiff(warden.getFacing(), front.getCurrAngle()), 0.5f);
		float edge = front.getCurrAngle();
		front.setAimTarget(null);
		for (int i = 0; i < 200; i++) front.advance(0.05f);
		// 200 steps of 0.05 s is 10 s, under the 15 s hold.
		assertEquals("holds its facing for 15 s without a target", edge, front.getCurrAngle(), 0.01f);
		for (int i = 0; i < 200; i++) front.advance(0.05f);
		// 10 s more is 20 s, past the hold. The check against the hull facing takes this slot's
		// angle as 0.
		assertEquals("then returns to the slot's facing", warden.getFacing(), front.getCurrAngle(), 0.5f);
	}

	@Test
	public void ammoChargeAndRecoilBarrelByBarrel() {
		Ship warden = ship(0, "warden");
		alone(warden);
		WeaponEntity rep = weapon(warden, "twin_repeater");
		assertEquals(12, rep.getAmmoTracker().getAmmo());
		rep.setTrigger();
		// The trigger is set before each advance. 0.2 s is short of the 0.25 s charge-up, and 0.1
		// s more passes it.
		rep.advance(0.2f);
		assertEquals(ChargeState.CHARGING_UP, rep.getChargeController().getState());
		assertEquals(0, rep.getShotsFired());
		rep.setTrigger();
		rep.advance(0.1f);
		assertEquals("fires after its 0.25 s chargeup", 1, rep.getShotsFired());
		Set<String> origins = new HashSet<String>();
		for (int i = 0; i < 2000 && rep.getAmmoTracker().getAmmo() > 0; i++) {
			// The engine is never stepped, so shots stay put and any rise in the count is a new
			// shot.
			int before = engine.getObjects(Projectile.class).size();
			rep.setTrigger();
			rep.advance(0.02f);
			List<Projectile> shots = engine.getObjects(Projectile.class);
			if (shots.size() > before) {
				assertEquals("one barrel at a time", before + 1, shots.size());
				Vector2f o = shots.get(shots.size() - 1).getLocation();
				origins.add(Math.round(o.x) + "," + Math.round(o.y));
			}
		}
		assertEquals("the two barrels take turns", 2, origins.size());
		assertEquals(0, rep.getAmmoTracker().getAmmo());
		// Reload timing restarts from zero.
		rep.getAmmoTracker().setReloadProgress(0f);
		int shots = rep.getShotsFired();
		for (int i = 0; i < 20; i++) {
			// One second with the trigger held and no ammo.
			rep.setTrigger();
			rep.advance(0.05f);
		}
		assertEquals("no ammo, no shot", shots, rep.getShotsFired());
		// 2.9 s more is 3.9 s since the reset, short of a batch; the 0.2 s after makes 4.1 s.
		for (int i = 0; i < 58; i++) rep.advance(0.05f);
		assertEquals(0, rep.getAmmoTracker().getAmmo());
		rep.advance(0.2f);
		assertEquals("one batch of 4 after 4 s", 4, rep.getAmmoTracker().getAmmo());

		// linked barrels fire together
		WeaponEntity gun = weapon(warden, "light_gun");
		int before = engine.getObjects(Projectile.class).size();
		gun.setTrigger();
		gun.advance(0.05f);
		// Two shots in one 0.05 s step.
		assertEquals(before + 2, engine.getObjects(Projectile.class).size());
	}

	@Test
	public void thePulseGunAnimatesWhileItFiresAndComesToRestOnItsFirstFrame() {
		WeaponEntity gun = weapon(ship(0, "lancer"), "pulse_gun");
		Set<Integer> frames = new HashSet<Integer>();
		// Two seconds of firing, recording each frame shown.
		for (int i = 0; i < 40; i++) {
			gun.setTrigger();
			gun.advance(0.05f);
			frames.add(gun.getAnimation().getFrame());
		}
		assertTrue(gun.getShotsFired() > 0);
		assertEquals("all three frames shown", 3, frames.size());
		// Three seconds with no trigger.
		for (int i = 0; i < 60; i++) gun.advance(0.05f);
		assertEquals(0, gun.getAnimation().getFrame());
		gun.advance(0.05f);
		assertEquals("resting", 0, gun.getAnimation().getFrame());
	}

	@Test
	public void damageByTypeAgainstShieldArmorAndHull() {
		Ship ship = ship(0, "bastion");
		alone(ship);
		// the shield held up by hand: without its AI
		ship.setShipAI(null);
		// Shields raised, then a second of steps for them to come up.
		ship.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		run(1f);
		Vector2f ahead = new Vector2f(ship.getLocation().x, ship.getLocation().y + 200);
		float flux = ship.getFluxTracker().getHardFlux();
		ApplyDamageResultImpl r = ship.applyDamage(ahead, new CombatDamage.Info(100, false, DamageType.KINETIC), null);
		// The 100 kinetic damage counts double against shields, 200, and raises hard flux by 1.2
		// times that, 240.
		assertEquals(200, r.getDamageToShields(), 0.01f);
		assertEquals(200 * 1.2f, ship.getFluxTracker().getHardFlux() - flux, 0.1f);
		r = ship.applyDamage(ahead, new CombatDamage.Info(100, false, DamageType.HIGH_EXPLOSIVE), null);
		// High explosive counts half against shields, 50, and none reaches the hull.
		assertEquals(50, r.getDamageToShields(), 0.01f);
		assertEquals(0, r.getDamageToHull(), 0f);

		Vector2f side = new Vector2f(ship.getLocation().x + 30, ship.getLocation().y);
		// Shields lowered again, so the hits 30 units either side of centre land on armor.
		ship.giveCommand(Ship.ShipCommand.TOGGLE_SHIELD);
		run(1f);
		ApplyDamageResultImpl he = ship.applyDamage(side, new CombatDamage.Info(200, false, DamageType.HIGH_EXPLOSIVE), null);
		Vector2f side2 = new Vector2f(ship.getLocation().x - 30, ship.getLocation().y);
		ApplyDamageResultImpl kin = ship.applyDamage(side2, new CombatDamage.Info(200, false, DamageType.KINETIC), null);
		assertEquals(DamageType.HIGH_EXPLOSIVE, he.getType());
		// Both hits deal 200, but high explosive takes off more than twice the armor.
		assertTrue("HE strips more armor", he.getTotalDamageToArmor() > 2 * kin.getTotalDamageToArmor());
		float hull = ship.getHitpoints();
		ApplyDamageResultImpl frag = null;
		float toHull = 0;
		// Repeated hits on one spot, at most 200, stop at the first one that reaches the hull.
		for (int i = 0; i < 200 && toHull == 0; i++) {
			frag = ship.applyDamage(side, new CombatDamage.Info(400, false, DamageType.FRAGMENTATION), null);
			toHull = frag.getDamageToHull();
		}
		assertTrue("through the armor to the hull", toHull > 0);
		// fragmentation is a quarter against armor, full against the hull
		assertEquals(toHull, hull - ship.getHitpoints(), 0.01f);
		// Only the last hit touched the hull, so the hull loss equals that hit's hull damage.
		assertTrue(toHull > frag.getTotalDamageToArmor());
	}

	@Test
	public void brokenPartsAreDisabledAndRepaired() {
		Ship lancer = ship(0, "lancer");
		alone(lancer);
		WeaponEntity turret = weapon(lancer, "pulse_gun");
		// Up to 10 hits of 400 high explosive on the turret, stopping once its health is 0.
		for (int i = 0; i < 10 && turret.getHealthTracker().getHealth() > 0; i++) {
			lancer.applyDamage(turret.getLocation(), new CombatDamage.Info(400, false, DamageType.HIGH_EXPLOSIVE), null);
		}
		run(2f);
		assertTrue(turret.isDisabled());
		boolean text = false;
		for (FloatingTextManager.FloatingText t : engine.getFloatingTextManager().getTexts()) {
			text |= t.getText().endsWith("disabled");
		}
		assertTrue(text);
		turret.setTrigger();
		// Even with the trigger set, a disabled turret fires nothing.
		turret.advance(0.05f);
		assertEquals(0, turret.getShotsFired());
		// Twelve more seconds covers the turret's repair time.
		run(12f);
		assertFalse("repaired after its repair time", turret.isDisabled());

		ShipEngine eng = lancer.getEngineController().getEngines().get(0);
		// A disable with true is permanent, and it leaves half the engine capacity working.
		eng.disable(true);
		assertTrue(eng.isDisabled());
		assertTrue(eng.isPermanentlyDisabled());
		assertEquals(0.5f, lancer.getEngineController().getWorkingFraction(), 0f);
		boolean critical = false;
		for (FloatingTextManager.FloatingText t : engine.getFloatingTextManager().getTexts()) {
			critical |= t.getText().equals("Critical Malfunction!");
		}
		assertTrue(critical);
		// Thirty seconds pass without any repair.
		run(30f);
		assertTrue("a critical disable stays", eng.isDisabled());
	}

	@Test
	public void lowCombatReadinessMalfunctions() {
		FleetMember member = new FleetMember(SpecStore.getSpec(HullVariantSpec.class, "bastion_standard"));
		// Zero combat readiness, before the member is added to reserves and deployed.
		member.setCR(0f);
		engine.getFleetManager(0).addToReserves(member);
		Ship ship = engine.getFleetManager(0).deploy(member, new Vector2f(0, -2000), 90f);
		alone(ship);
		assertNotNull(ship.getMalfunction());
		assertFalse("the explosion counts down first", ship.getMalfunction().isExplosionDue());
		assertTrue(ship.getStats().getWeaponMalfunctionChance().getModifiedValue() > 0);
		// Thirty seconds of fire and accelerate commands every step give weapons and engines the
		// chance to malfunction.
		for (int i = 0; i < 600; i++) {
			ship.giveCommand(Ship.ShipCommand.FIRE);
			ship.giveCommand(Ship.ShipCommand.ACCELERATE);
			engine.advance(0.05f);
		}
		int disabled = 0;
		for (ShipEngine e : ship.getEngineController().getEngines()) if (e.isDisabled()) disabled++;
		for (WeaponEntity w : ship.getWeapons()) if (w.isDisabled()) disabled++;
		assertTrue(disabled > 0);
		// The armor cell at the ship's centre is checked against the most armor a cell can hold.
		int [] c = ship.getArmorGrid().getCellAt(ship.getLocation());
		assertTrue("the malfunction damages the ship", ship.getArmorGrid().getGrid()[c[0]][c[1]] < ship.getArmorGrid().getMaxArmorInCell());
	}
}
