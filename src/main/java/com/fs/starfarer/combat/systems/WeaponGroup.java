/*
 * Keeps weapons in the order added and hands out that same list from getWeapons, so changes made
 * through it change the group.
 */
package com.fs.starfarer.combat.systems;

import java.util.ArrayList;
import java.util.List;

import com.fs.starfarer.combat.entities.ship.weapons.WeaponEntity;

/**
 * Weapons that fire together: a ship's FIRE command names one group.
 */
public class WeaponGroup {

	private final List<WeaponEntity> weapons = new ArrayList<WeaponEntity>();

	public void addWeapon(WeaponEntity weapon) {
		weapons.add(weapon);
	}

	public List<WeaponEntity> getWeapons() {
		return weapons;
	}
}
