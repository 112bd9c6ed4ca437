package com.fs.starfarer.combat;

import com.fs.starfarer.api.combat.DamageType;

public class CombatDamage {

	/**
	 * An amount of damage of one type, plus its flux (EMP) part. Also known as
	 * DamageFactory.Damage: one class.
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

		public float getFluxComponent() {
			return fluxComponent;
		}

		public void setFluxComponent(float fluxComponent) {
			this.fluxComponent = fluxComponent;
		}
	}
}
