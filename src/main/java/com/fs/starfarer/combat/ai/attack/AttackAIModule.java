/*
 * Each frame, advance goes through every weapon group. Each weapon picks its own target with
 * findTarget and is aimed at the lead point from getLeadPoint. One FIRE command is sent per group
 * when any working weapon in it points within FIRE_ANGLE. getWeaponRange and getAttackRange read
 * the ship's weapons for other modules.
 */
package com.fs.starfarer.combat.ai.attack;

import java.util.List;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;
import com.fs.starfarer.combat.systems.WeaponGroup;
import com.fs.starfarer.prototype.Utils;

/**
 * The part of a ship's AI that works its weapons: each weapon aims at the nearest enemy within
 * its range and arc, leading it by the shot's flight time, and a group fires while one of its
 * weapons points at its target.
 */
public class AttackAIModule {

	/** How far off its target a weapon may point and still fire, in degrees. */
	public static final float FIRE_ANGLE = 10f;

	private final Ship ship;

	public AttackAIModule(Ship ship) {
		this.ship = ship;
	}

	/** Aims and fires every group but the skipped one (the one the player fires; -1 for none). */
	public void advance(float amount, int skipGroup) {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return;
		List<WeaponGroup> groups = ship.getWeaponGroups();
		for (int g = 0; g < groups.size(); g++) {
			if (g == skipGroup) continue;
			boolean fire = false;
			for (WeaponEntity weapon : groups.get(g).getWeapons()) {
				Ship target = findTarget(engine, weapon);
				if (target == null) {
					// The aim is cleared rather than left from the last frame.
					weapon.setAimTarget(null);
					continue;
				}
				Vector2f aim = getLeadPoint(weapon, target);
				weapon.setAimTarget(aim);
				float angle = Utils.getAngle(Vector2f.sub(aim, weapon.getLocation(), null));
				// A disabled weapon is still aimed but never makes its group fire.
				if (!weapon.isDisabled() && Utils.getAngleDiff(angle, weapon.getCurrAngle()) <= FIRE_ANGLE) fire = true;
			}
			// One weapon on target is enough to fire the whole group.
			if (fire) ship.giveCommand(new Ship.CommandRequest(Ship.ShipCommand.FIRE, g, false));
		}
	}

	/** The nearest enemy ship within the weapon's range (to its edge) and arc. */
	private Ship findTarget(CombatEngine engine, WeaponEntity weapon) {
		Ship best = null;
		float bestDist = Float.MAX_VALUE;
		for (Ship other : engine.getShips()) {
			if (other.getOwner() == ship.getOwner() || !other.isAlive() || other.isPhased()) continue;
			// Distance is measured to the target's hull edge. A ship no nearer than the best so
			// far is passed over, so on ties the first one found is kept.
			float dist = Utils.getDistance(weapon.getLocation(), other.getLocation()) - other.getCollisionRadius();
			if (dist > weapon.getRange() || dist >= bestDist) continue;
			if (!weapon.isInArc(other.getLocation())) continue;
			best = other;
			bestDist = dist;
		}
		return best;
	}

	/** Where the target will be when a shot reaches it. */
	private static Vector2f getLeadPoint(WeaponEntity weapon, Ship target) {
		float speed = weapon.getSpec().getProjectileSpeed();
		Vector2f loc = new Vector2f(target.getLocation());
		if (speed <= 0) return loc;
		// Flight time comes from the present distance, not a solved intercept: 600 units at 300
		// per second is 2 s, and a relative velocity of (50, 0) moves the aim 100 units ahead.
		float time = Utils.getDistance(weapon.getLocation(), loc) / speed;
		// Velocity is taken relative to the firing ship.
		Vector2f rel = Vector2f.sub(target.getVelocity(), weapon.getShip().getVelocity(), null);
		loc.x += rel.x * time;
		loc.y += rel.y * time;
		return loc;
	}

	/** The longest range of the ship's working weapons. */
	public float getWeaponRange() {
		float range = 0f;
		for (WeaponEntity weapon : ship.getWeapons()) {
			if (!weapon.isDisabled()) range = Math.max(range, weapon.getRange());
		}
		return range;
	}

	/** The range within which all the ship's working weapons reach: the shortest of them. */
	public float getAttackRange() {
		float range = Float.MAX_VALUE;
		for (WeaponEntity weapon : ship.getWeapons()) {
			if (!weapon.isDisabled()) range = Math.min(range, weapon.getRange());
		}
		// With no working weapons this returns 0 rather than Float.MAX_VALUE.
		return range == Float.MAX_VALUE ? 0f : range;
	}
}
