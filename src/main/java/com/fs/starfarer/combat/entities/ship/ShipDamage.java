/*
 * Gives two static multipliers for a hit: one by damage type and the layer struck, and one for the
 * share of damage that gets through a given armor value.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.api.combat.DamageType;

/**
 * How much of a hit's damage each layer of a ship takes, by damage type.
 */
public class ShipDamage {

	public static enum Layer {
		SHIELD,
		ARMOR,
		HULL
	}

	/**
	 * Kinetic hits shields double and armor half; high explosive hits shields half and armor
	 * double; fragmentation deals a quarter to shields and armor; energy and other deal full
	 * damage. Every type deals full damage to the hull.
	 */
	public static float computeDamageMultiplier(DamageType type, Layer layer) {
		if (layer == Layer.HULL) return 1f;
		switch (type) {
		case KINETIC:
			return layer == Layer.SHIELD ? 2f : 0.5f;
		case HIGH_EXPLOSIVE:
			return layer == Layer.SHIELD ? 0.5f : 2f;
		case FRAGMENTATION:
			return 0.25f;
		default:
			return 1f;
		}
	}

	/**
	 * The share of a hit of that damage that gets through that much armor: damage / (damage +
	 * armor), at least ArmorGrid.MIN_DAMAGE_FRACTION, as ArmorGrid.applyDamage reduces it.
	 */
	public static float computeDamageMultiplier(float damage, float armor) {
		if (damage <= 0) return ArmorGrid.MIN_DAMAGE_FRACTION;
		// For example, 100 damage on 400 armor gives 0.2; on 900 armor the 0.1 is raised to 0.15.
		// Negative armor counts as 0, and unlike ArmorGrid.applyDamage, no floor is put on the
		// armor.
		return Math.max(ArmorGrid.MIN_DAMAGE_FRACTION, damage / (damage + Math.max(0f, armor)));
	}
}
