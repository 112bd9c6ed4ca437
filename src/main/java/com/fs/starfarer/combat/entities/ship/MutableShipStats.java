/*
 * Holds every stat of one ship as a MutableStat or StatBonus. Movement and flux stats start from
 * the hull spec, multipliers start at 1, and chances and the speed boost start at 0. FluxTracker
 * and ShipEngineController read modified values on every call rather than keeping them, so a
 * modifier takes effect on their next read and lasts until unmodify removes its source.
 * DynamicStats holds stats keyed by id for anything that has no field of its own.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.loading.specs.ShipHullSpec;

/**
 * A ship's stats as its hull gives them, with the modifiers that systems and effects apply.
 */
public class MutableShipStats implements MutableShipStatsAPI {

	private final MutableStat maxSpeed;
	private final MutableStat acceleration;
	private final MutableStat deceleration;
	private final MutableStat maxTurnRate;
	private final MutableStat turnAcceleration;
	/**
	 * FluxTracker reads this as the capacity on every call, so a change here moves the overload
	 * threshold at once.
	 */
	private final MutableStat fluxCapacity;
	/**
	 * Drives normal dissipation, half-rate dissipation while overloaded, and, with the vent
	 * multipliers, venting.
	 */
	private final MutableStat fluxDissipation;
	/**
	 * Multiplies the venting rate in FluxTracker on top of the dissipation rate and
	 * VENT_RATE_MULT.
	 */
	private final MutableStat ventRateMult = new MutableStat(1f);
	private final MutableStat shieldDamageTakenMult = new MutableStat(1f);
	private final StatBonus weaponHealthBonus = new StatBonus();
	private final MutableStat weaponMalfunctionChance = new MutableStat(0f);
	private final MutableStat engineMalfunctionChance = new MutableStat(0f);
	private final MutableStat criticalMalfunctionChance = new MutableStat(0f);
	private final MutableStat combatWeaponRepairTimeMult = new MutableStat(1f);
	private final MutableStat combatEngineRepairTimeMult = new MutableStat(1f);
	private final MutableStat timeMult = new MutableStat(1f);
	private final DynamicStats dynamic = new DynamicStats();
	private final MutableStat zeroFluxSpeedBoost = new MutableStat(0f);
	private final MutableStat hullDamageTakenMult = new MutableStat(1f);
	private final StatBonus systemUsesBonus = new StatBonus();
	private final StatBonus systemRegenBonus = new StatBonus();
	private final StatBonus systemCooldownBonus = new StatBonus();
	private final Ship entity;

	/** Stats by id that effects add as they need them; an unknown one has its default value. */
	public static class DynamicStats {
		/**
		 * Entries are created on first request and never removed here, so the map only grows.
		 */
		private final java.util.Map<String, MutableStat> stats = new java.util.HashMap<String, MutableStat>();

		public MutableStat getStat(String id) {
			// A missing stat is created with base 0 and kept, so later modifiers under that id
			// stack on the same object.
			return stats.computeIfAbsent(id, k -> new MutableStat(0f));
		}

		/** The same stat, as a bonus on a value of the caller's (computeEffective). */
		public MutableStat getMod(String id) {
			// Returns the very object that getStat does, so modifiers made through either name are
			// shared.
			return getStat(id);
		}

		public float getValue(String id, float defaultValue) {
			MutableStat stat = stats.get(id);
			// Does not create the stat: getValue("x", 1) gives 1 until getStat("x") or getMod("x")
			// has run, and after that gives the stat's value from base 0, which is 0 with no
			// modifiers.
			return stat == null ? defaultValue : stat.getModifiedValue();
		}
	}

	public MutableShipStats(ShipHullSpec hull, Ship entity) {
		this.entity = entity;
		// Each hull value becomes a base with no modifiers; setBaseValue can change it later.
		maxSpeed = new MutableStat(hull.getMaxSpeed());
		acceleration = new MutableStat(hull.getAcceleration());
		deceleration = new MutableStat(hull.getDeceleration());
		maxTurnRate = new MutableStat(hull.getMaxTurnRate());
		turnAcceleration = new MutableStat(hull.getTurnAcceleration());
		fluxCapacity = new MutableStat(hull.getFluxCapacity());
		fluxDissipation = new MutableStat(hull.getFluxDissipation());
	}

	/** The ship these stats are of. */
	public Ship getEntity() {
		return entity;
	}

	public MutableStat getHullDamageTakenMult() {
		return hullDamageTakenMult;
	}

	/** On a ship system's uses. */
	public StatBonus getSystemUsesBonus() {
		return systemUsesBonus;
	}

	/** On a ship system's uses regained per second. */
	public StatBonus getSystemRegenBonus() {
		return systemRegenBonus;
	}

	/** On a ship system's cooldown. */
	public StatBonus getSystemCooldownBonus() {
		return systemCooldownBonus;
	}

	public MutableStat getMaxSpeed() {
		return maxSpeed;
	}

	public MutableStat getAcceleration() {
		return acceleration;
	}

	public MutableStat getDeceleration() {
		return deceleration;
	}

	public MutableStat getMaxTurnRate() {
		return maxTurnRate;
	}

	public MutableStat getTurnAcceleration() {
		return turnAcceleration;
	}

	public MutableStat getFluxCapacity() {
		return fluxCapacity;
	}

	public MutableStat getFluxDissipation() {
		return fluxDissipation;
	}

	public MutableStat getVentRateMult() {
		return ventRateMult;
	}

	public MutableStat getShieldDamageTakenMult() {
		return shieldDamageTakenMult;
	}

	public StatBonus getWeaponHealthBonus() {
		return weaponHealthBonus;
	}

	/** The chance, each malfunction interval, that a firing weapon malfunctions. */
	public MutableStat getWeaponMalfunctionChance() {
		return weaponMalfunctionChance;
	}

	/** The chance, each malfunction interval, that a used engine malfunctions. */
	public MutableStat getEngineMalfunctionChance() {
		return engineMalfunctionChance;
	}

	/** The chance that a malfunction is a critical one. */
	public MutableStat getCriticalMalfunctionChance() {
		return criticalMalfunctionChance;
	}

	public MutableStat getCombatWeaponRepairTimeMult() {
		return combatWeaponRepairTimeMult;
	}

	public MutableStat getCombatEngineRepairTimeMult() {
		return combatEngineRepairTimeMult;
	}

	public DynamicStats getDynamic() {
		return dynamic;
	}

	public MutableStat getTimeMult() {
		return timeMult;
	}

	/** Speed added while the ship has no flux; none here. */
	public MutableStat getZeroFluxSpeedBoost() {
		return zeroFluxSpeedBoost;
	}
}
