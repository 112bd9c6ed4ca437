/*
 * Holds an armour rating fixed at construction and a hitpoints value that stays 0 until set.
 */
package com.fs.starfarer.loading.specs;


public class ArmorSpec {

	private float armorRating;
	private float hitpoints;

	public ArmorSpec(float armorRating) {
		this.armorRating = armorRating;
	}

	public void setHitpoints(float hitpoints) {
		this.hitpoints = hitpoints;
	}

	public float getHitpoints() {
		return hitpoints;
	}
}
