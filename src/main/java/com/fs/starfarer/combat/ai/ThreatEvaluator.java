/*
 * Keeps the list of enemy non-fighter ships near enough to threaten one ship, plus the primary one
 * that will have it within reach soonest. advance drives update on a 0.2 to 0.3 s timer, and
 * update rebuilds both through evaluate. The query methods only read the stored list and primary,
 * so they can lag by up to one interval.
 */
package com.fs.starfarer.combat.ai;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.combat.CombatEngine;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.prototype.Utils;
import com.fs.starfarer.util.IntervalTracker;

/**
 * The enemy ships that threaten a ship: those that are, or soon will be, within reach of their
 * weapons. Reevaluated on a timer.
 */
public class ThreatEvaluator {

	/** Enemies farther than this past their reach are no threat. */
	public static final float THREAT_MARGIN = 1000f;
	/** Seconds within which a threat counts as about to strike. */
	public static final float SOON = 3f;

	/** One enemy ship and how it threatens. */
	public static class Threat {
		private final Ship ship;
		private final float damage;
		private final float dps;
		private final float range;
		private float timeUntilThreat;

		public Threat(Ship ship, float damage, float dps, float range, float timeUntilThreat) {
			this.ship = ship;
			this.damage = damage;
			this.dps = dps;
			this.range = range;
			this.timeUntilThreat = timeUntilThreat;
		}

		public Ship getShip() {
			return ship;
		}

		/** The same ship: the one the threat is. */
		public Ship getTarget() {
			return ship;
		}

		/** The damage of its heaviest shot. */
		public float getDamage() {
			return damage;
		}

		/** The damage per second of all its working weapons. */
		public float getDps() {
			return dps;
		}

		/** The reach of its longest weapon. */
		public float getRange() {
			return range;
		}

		/** Seconds until it has the ship within reach at the speed it closes; 0 when it has. */
		public float getTimeUntilThreat() {
			return timeUntilThreat;
		}

		public void setTimeUntilThreat(float timeUntilThreat) {
			this.timeUntilThreat = timeUntilThreat;
		}
	}

	private final Ship ship;
	private final IntervalTracker timer = new IntervalTracker(0.2f, 0.3f);
	private List<Threat> threats = new ArrayList<Threat>();
	private Threat primary = null;

	public ThreatEvaluator(Ship ship) {
		this.ship = ship;
		// Forced elapsed so the first advance evaluates at once instead of after a full interval.
		timer.forceIntervalElapsed();
	}

	public void advance(float amount) {
		timer.advance(amount);
		if (timer.intervalElapsed()) update();
	}

	/** Reevaluates the threats now. */
	public void update() {
		List<Threat> result = new ArrayList<Threat>();
		primary = null;
		CombatEngine engine = CombatEngine.getInstance();
		if (engine != null) {
			for (Ship other : engine.getShips()) {
				if (other.getOwner() == ship.getOwner() || !other.isAlive() || other.isFighter()) continue;
				Threat threat = evaluate(other);
				// This is the gap between hulls beyond the enemy's reach: distance 2000, radii 100
				// and 150 and reach 700 give 1050, over THREAT_MARGIN, so that ship is left out.
				float gap = Utils.getDistance(ship.getLocation(), other.getLocation()) - ship.getCollisionRadius()
						- other.getCollisionRadius() - threat.getRange();
				if (gap > THREAT_MARGIN) continue;
				result.add(threat);
				// On equal times the ship met earlier in the engine's list stays primary.
				if (primary == null || threat.getTimeUntilThreat() < primary.getTimeUntilThreat()) primary = threat;
			}
		}
		// A new list replaces the old one, so a list returned by an earlier getThreats is not
		// changed by this update.
		threats = result;
	}

	/** How the ship threatens this one now. */
	public Threat evaluate(Ship other) {
		float damage = 0f;
		float dps = 0f;
		for (WeaponAPI weapon : other.getUsableWeapons()) {
			WeaponAPI.DerivedWeaponStatsAPI stats = weapon.getDerivedStats();
			if (stats == null) continue;
			// Weapons without derived stats add nothing; damage keeps the heaviest single shot
			// while dps sums all weapons.
			damage = Math.max(damage, stats.getDamagePerShot());
			dps += stats.getDps();
		}
		// Reach comes from the enemy's attack module: the longest range of its working weapons.
		float range = other.getAttackAI().getWeaponRange();
		float gap = Utils.getDistance(ship.getLocation(), other.getLocation()) - ship.getCollisionRadius()
				- other.getCollisionRadius() - range;
		// Closing speed is floored at 1, so a ship that holds still or moves away gets gap divided
		// by 1 seconds, capped at 1000. A gap of 400 closing at 200 gives 2 s.
		float closing = Math.max(AIUtils.getClosingSpeed(ship, other), 1f);
		float time = gap <= 0 ? 0f : gap / closing;
		return new Threat(other, damage, dps, range, Math.min(time, 1000f));
	}

	public List<Threat> getThreats() {
		return threats;
	}

	/** The ship's entry among the threats, or null. */
	public Threat getThreat(Ship other) {
		for (Threat threat : threats) {
			if (threat.getShip() == other) return threat;
		}
		return null;
	}

	/** A ship that is not among the threats, as it threatens now. */
	public Threat getFallbackThreat(Ship other) {
		return evaluate(other);
	}

	/** The same as getThreatLevel. */
	public float getThreatValue() {
		return getThreatLevel();
	}

	/** Whether a threat has the ship within reach now. */
	public boolean isUnderAttack() {
		return !isOutOfDanger();
	}

	/** The threat that strikes soonest, or null. */
	public Threat getPrimaryThreat() {
		return primary;
	}

	/** The threats' damage per second over the ship's flux dissipation; 0 with no threats. */
	public float getThreatLevel() {
		float dps = 0f;
		for (Threat threat : threats) dps += threat.getDps();
		// Dissipation is floored at 1, so 600 dps against 300 dissipation gives 2.
		return dps / Math.max(1f, ship.getFluxTracker().getDissipationRate());
	}

	/** Whether a threat has the ship within reach, or will within SOON seconds. */
	public boolean isThreatened() {
		return primary != null && primary.getTimeUntilThreat() < SOON;
	}

	/** Whether no threat has the ship within reach. */
	public boolean isOutOfDanger() {
		// Only a gap at or below 0 gives a time of 0, so this is false only while some threat
		// already has the ship within reach.
		return primary == null || primary.getTimeUntilThreat() > 0;
	}

	/** Whether no threat will have the ship within reach within SOON seconds. */
	public boolean isSafe() {
		return !isThreatened();
	}

	/** Within reach of threats that put out more flux than the ship dissipates. */
	public boolean isUnderPressure() {
		return !isOutOfDanger() && getThreatLevel() > 1f;
	}

	/** Whether friendly ships near it at least match the threats in number. */
	public boolean isCovered() {
		CombatEngine engine = CombatEngine.getInstance();
		if (engine == null) return false;
		int friends = 0;
		for (Ship other : engine.getShips()) {
			if (other != ship && other.getOwner() == ship.getOwner() && other.isAlive()
					&& Utils.getDistance(ship.getLocation(), other.getLocation()) < 1500f) friends++;
		}
		// Friends are counted within 1500 units; with no friends this is false even when there are
		// no threats.
		return friends > 0 && friends >= threats.size();
	}

	/** Whether the ship is fit to press on: flux below half and no more than it can take. */
	public boolean shouldAdvance() {
		// Both limits must hold: 0.4 flux with a threat level of 1.2 fails.
		return ship.getFluxLevel() < 0.5f && getThreatLevel() <= 1f;
	}
}
