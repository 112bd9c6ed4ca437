/*
 * Adds nothing to ProjectileWeaponSpec; it passes the weapon id up and inherits every field.
 */
package com.fs.starfarer.loading.specs;


/**
 * A projectile weapon whose shots are drawn as short beams.
 */
public class PulseWeaponSpec extends ProjectileWeaponSpec {


	public PulseWeaponSpec(String weaponId) {
		super(weaponId);
	}
}
