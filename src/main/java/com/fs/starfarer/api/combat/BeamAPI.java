/*
 * Interface that gives a beam's weapon, firing ship, damage and current hit target.
 */
package com.fs.starfarer.api.combat;

/**
 * A beam in combat, as plugins see it.
 */
public interface BeamAPI {
	WeaponAPI getWeapon();
	ShipAPI getSource();
	DamageAPI getDamage();
	/** What the beam hit this frame, or null. */
	CombatEntityAPI getDamageTarget();
}
