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

	private final Ship ship;
	private final ShipwideAIFlags flags;
	private boolean includeProjectiles = false;
	private boolean includeMissiles = false;
	private float timeWindow = 1f;
	private float damage = 0f;
	private float timeToDanger = 1000f;

	public PhaseFluxController(Ship ship, ShipwideAIFlags flags) {
		this.ship = ship;
		this.flags = flags;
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
				float t = AIUtils.getTimeToHit(projectile, ship, timeWindow);
				if (t < 0) continue;
				damage += projectile.getDamage().getDamage();
				timeToDanger = Math.min(timeToDanger, t);
			}
		}
		if (includeMissiles) {
			// missiles steer: an enemy one close by is danger now
			for (Missile missile : engine.getObjects(Missile.class)) {
				if (missile.getOwner() == ship.getOwner()) continue;
				if (com.fs.starfarer.prototype.Utils.getDistance(missile.getLocation(), ship.getLocation()) > MISSILE_DANGER_RANGE) continue;
				timeToDanger = 0f;
			}
		}
		if (isInDanger()) flags.setFlag(ShipwideAIFlags.AIFlags.HAS_INCOMING_DAMAGE, 0.5f);
	}

	/** The damage per second that will hit within the window. */
	public float getDamagePerSecond() {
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
