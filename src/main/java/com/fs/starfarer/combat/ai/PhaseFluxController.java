/*
 * Forecasts the enemy fire about to reach one ship. update scans the engine's projectiles and
 * nearby enemy missiles, sums the damage of shots that will hit within the time window and keeps
 * the earliest hit time. isReady wraps update, widens the window by a second while the system is
 * on, and tracks hull lost since an anchor that is renewed every HULL_DAMAGE_TIME seconds. With
 * the two-argument constructor nothing is counted until the setters turn shots or missiles on. The
 * getters return what the last call stored.
 */
package com.fs.starfarer.combat.ai;

import com.fs.starfarer.api.combat.ShipwideAIFlags;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Missile;
import com.fs.starfarer.combat.entities.Projectile;
import com.fs.starfarer.combat.entities.Ship;

/**
 * The forecast of the damage coming at a ship within a time window: the enemy shots in flight
 * that will hit it. It sets HAS_INCOMING_DAMAGE while some will.
 */
public class PhaseFluxController {

	/** An enemy missile closer than this is danger. */
	public static final float MISSILE_DANGER_RANGE = 1500f;
	/** How far back getHullDamage looks, in seconds. */
	public static final float HULL_DAMAGE_TIME = 5f;

	private final Ship ship;
	private final ShipwideAIFlags flags;
	private boolean includeProjectiles = false;
	private boolean includeMissiles = false;
	private float timeWindow = 1f;
	private float damage = 0f;
	/**
	 * 1000 is the no-hit mark; isInDanger is true only below it.
	 */
	private float timeToDanger = 1000f;
	/**
	 * There is no limit unless the three-argument constructor sets one.
	 */
	private float range = Float.MAX_VALUE;
	private boolean enabled = true;
	private boolean systemOn = false;
	/**
	 * Below 0 means no hull reading has been taken yet.
	 */
	private float hullAnchor = -1f;
	private float anchorTime = 0f;
	private float hullDamage = 0f;

	public PhaseFluxController(Ship ship, ShipwideAIFlags flags) {
		this.ship = ship;
		this.flags = flags;
	}

	/** The phase cloak's forecast: shots and missiles within range of the ship. */
	public PhaseFluxController(Ship ship, ShipwideAIFlags flags, float range) {
		this(ship, flags);
		this.range = range;
		includeProjectiles = true;
		includeMissiles = true;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Whether the system it forecasts for is on; while it is, it looks a second further ahead. */
	public void setSystemOn(boolean systemOn) {
		this.systemOn = systemOn;
	}

	/** The seconds ahead to look: as long as the system takes to be used again. */
	public void setTimeToUse(float time) {
		this.timeWindow = time;
	}

	/**
	 * Updates the forecast and the hull lost lately; true (when enabled) while damage is on its
	 * way: the moment to phase, or to stay phased.
	 */
	public boolean isReady() {
		if (!enabled) return false;
		float window = timeWindow;
		// The wider window lasts only for this update and is put back after, so getDamagePerSecond
		// still divides by the unwidened window.
		if (systemOn) timeWindow += 1f;
		update();
		timeWindow = window;
		CombatEngine engine = CombatEngine.getInstance();
		float now = engine == null ? 0f : engine.getElapsed();
		// The anchor is retaken on the first call and whenever it is over HULL_DAMAGE_TIME seconds
		// old, so hullDamage covers up to that span and restarts at 0 after each retake.
		if (hullAnchor < 0 || now - anchorTime > HULL_DAMAGE_TIME) {
			hullAnchor = ship.getHitpoints();
			anchorTime = now;
		}
		hullDamage = hullAnchor - ship.getHitpoints();
		return isInDanger();
	}

	/** The damage on its way within the window, at the last isReady. */
	public float getPeakDamage() {
		return damage;
	}

	/** The hull lost within the last HULL_DAMAGE_TIME seconds or so. */
	public float getHullDamage() {
		return hullDamage;
	}

	/** Seconds until the first hit; 1000 for none. */
	public float getTimeLeft() {
		return timeToDanger;
	}

	public void setIncludeProjectiles(boolean includeProjectiles) {
		this.includeProjectiles = includeProjectiles;
	}

	/** Whether missiles count; there are none in flight yet. */
	public void setIncludeMissiles(boolean includeMissiles) {
		this.includeMissiles = includeMissiles;
	}

	/** The seconds ahead to look. */
	public void setTimeWindow(float timeWindow) {
		this.timeWindow = timeWindow;
	}

	public void update() {
		damage = 0f;
		timeToDanger = 1000f;
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return;
		if (includeProjectiles) {
			for (Projectile projectile : engine.getObjects(Projectile.class)) {
				if (projectile.getWeapon().getShip().getOwner() == ship.getOwner() || projectile.didHit() || projectile.isExpired()) continue;
				if (com.fs.starfarer.prototype.Utils.getDistance(projectile.getLocation(), ship.getLocation()) > range) continue;
				// A negative time from getTimeToHit drops the shot.
				float t = AIUtils.getTimeToHit(projectile, ship, timeWindow);
				if (t < 0) continue;
				// Each counted shot adds its full damage whatever its arrival time, so three
				// 100-damage shots give 300.
				damage += projectile.getDamage().getDamage();
				timeToDanger = Math.min(timeToDanger, t);
			}
		}
		if (includeMissiles) {
			// missiles steer: an enemy one close by is danger now
			for (Missile missile : engine.getObjects(Missile.class)) {
				if (missile.getOwner() == ship.getOwner()) continue;
				if (com.fs.starfarer.prototype.Utils.getDistance(missile.getLocation(), ship.getLocation()) > MISSILE_DANGER_RANGE) continue;
				// A missile adds no damage but makes danger immediate.
				timeToDanger = 0f;
			}
		}
		// The flag is only ever raised here; nothing in this class clears it.
		if (isInDanger()) flags.setFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE, 0.5f);
	}

	/** The damage per second that will hit within the window. */
	public float getDamagePerSecond() {
		// The window is floored at 0.1 s, so 300 damage over a 1.5 s window gives 200 per second.
		return damage / Math.max(0.1f, timeWindow);
	}

	public boolean isInDanger() {
		return timeToDanger < 1000f;
	}

	/** Seconds until the first hit; 1000 for none. */
	public float getTimeToDanger() {
		return timeToDanger;
	}
}
