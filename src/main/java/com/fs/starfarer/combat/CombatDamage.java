/*
 * Two damage records. Damage holds a spec's amount, type, per-second flag and EMP part. Info is
 * the per-hit copy made from Damage or from raw values. Info's effective damage is the base amount
 * passed through its MutableStat modifier and then times the multiplier, while EMP is scaled only
 * by the multiplier. Source records the dealer's side.
 */
package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.DamageAPI;
import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.combat.entities.ship.MutableStat;

public class CombatDamage {

	/**
	 * An amount of damage of one type, plus its flux (EMP) part.
	 */
	public static class Damage {
		private float damage;
		private final boolean perSecond;
		private final DamageType type;
		private float fluxComponent;

		/** perSecond: the amount is dealt per second (beams), not per hit. */
		public Damage(float damage, boolean perSecond, DamageType type) {
			this.damage = damage;
			this.perSecond = perSecond;
			this.type = type;
		}

		public float getDamage() {
			return damage;
		}

		public DamageType getType() {
			return type;
		}

		public boolean isPerSecond() {
			return perSecond;
		}

		public float getFluxComponent() {
			return fluxComponent;
		}

		public void setFluxComponent(float fluxComponent) {
			this.fluxComponent = fluxComponent;
		}
	}

	/**
	 * One hit's damage as it travels to its target: the amount and type, its EMP part, whether it
	 * is dealt per second, and a multiplier. A beam's damage also has a modifier and, each batch,
	 * the seconds it lasted.
	 */
	public static class Info implements DamageAPI {
		private final float baseDamage;
		private final boolean dps;
		private final DamageType type;
		/**
		 * Zero unless the Info is built from a Damage, which copies its flux component.
		 */
		private float empDamage = 0f;
		private float multiplier = 1f;
		private Source source;
		private final MutableStat modifier = new MutableStat(1f);
		private float dpsDuration = 0f;

		public Info(float baseDamage, boolean dps, DamageType type) {
			this.baseDamage = baseDamage;
			this.dps = dps;
			this.type = type;
		}

		/** The damage of a projectile spec's Damage, EMP included. */
		public Info(Damage damage) {
			this(damage.getDamage(), damage.isPerSecond(), damage.getType());
			empDamage = damage.getFluxComponent();
		}

		public float getBaseDamage() {
			return baseDamage;
		}

		/** The base damage, as the modifier changes it, times the multiplier. */
		public float getDamage() {
			// Worked example: if the modifier leaves 100 as 100 and the multiplier is 1.5, the
			// result is 150.
			return modifier.computeEffective(baseDamage) * multiplier;
		}

		public MutableStat getModifier() {
			return modifier;
		}

		/** The seconds a dps hit lasted: its damage is getDamage() times these. */
		public float getDpsDuration() {
			// Stays 0 until it is set, so a dps hit that nobody sets deals no damage by this rule.
			return dpsDuration;
		}

		public void setDpsDuration(float dpsDuration) {
			this.dpsDuration = dpsDuration;
		}

		public boolean isDps() {
			return dps;
		}

		public DamageType getType() {
			return type;
		}

		public float getEmpDamage() {
			// EMP skips the modifier; for example, 50 EMP with a multiplier of 2 gives 100.
			return empDamage * multiplier;
		}

		public float getMultiplier() {
			return multiplier;
		}

		public void setMultiplier(float multiplier) {
			this.multiplier = multiplier;
		}

		public Source getSource() {
			return source;
		}

		public void setSource(Source source) {
			this.source = source;
		}
	}

	/** Who dealt a hit: its side, for friend and foe. */
	public static interface Source {
		int getOwner();
	}
}
