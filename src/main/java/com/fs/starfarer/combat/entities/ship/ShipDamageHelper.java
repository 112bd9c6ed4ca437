/*
 * Reports extra weapon damage, which is always none: the one method returns null for every ship
 * and weapon, so callers must read null as no extra damage.
 */
package com.fs.starfarer.combat.entities.ship;

import com.fs.starfarer.combat.entities.Ship;
import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;

/**
 * Damage that a ship's weapon deals beyond its spec.
 */
public class ShipDamageHelper {

	/**
	 * The extra damage of a weapon as {percent, flat, mult}, or null when it deals none extra: no
	 * hull mod or skill of this code adds damage, so null.
	 */
	public static float[] computeExtraDamageComponents(Ship ship, WeaponEntity weapon) {
		return null;
	}
}
