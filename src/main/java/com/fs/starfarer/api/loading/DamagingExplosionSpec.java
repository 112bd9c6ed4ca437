/*
 * Holds an explosion's reach and damage. loadFromJSON reads only the radius and core radius from
 * JSON, and the damage figures and damage type are set afterwards through the setters.
 * getShipExplosionRadius is a separate static helper that sizes a dying ship's blast from its
 * collision radius.
 */
package com.fs.starfarer.api.loading;

import org.json.JSONException;
import org.json.JSONObject;

import com.fs.starfarer.api.combat.DamageType;

/**
 * An explosion that deals damage over its radius: full damage inside the core radius, falling to
 * the minimum at the edge. A missile's explosion takes its damage from the missile.
 */
public class DamagingExplosionSpec {

	private float radius;
	private float coreRadius;
	private float maxDamage;
	private float minDamage;
	private DamageType damageType;

	/** How far the explosion of a destroyed ship reaches: its collision radius and half again. */
	public static float getShipExplosionRadius(com.fs.starfarer.combat.entities.Ship ship) {
		// Example: a collision radius of 100 gives a reach of 150.
		return ship.getCollisionRadius() * 1.5f;
	}

	/**
	 * A spec built here keeps maxDamage and minDamage at 0 and damageType at null until the
	 * setters are called. A missing "radius" or "coreRadius" key makes getDouble throw
	 * JSONException.
	 */
	public static DamagingExplosionSpec loadFromJSON(JSONObject json) throws JSONException {
		DamagingExplosionSpec spec = new DamagingExplosionSpec();
		spec.radius = (float) json.getDouble("radius");
		spec.coreRadius = (float) json.getDouble("coreRadius");
		return spec;
	}

	public void setDamageType(DamageType damageType) {
		this.damageType = damageType;
	}

	public float getMaxDamage() {
		return maxDamage;
	}

	public void setMaxDamage(float maxDamage) {
		this.maxDamage = maxDamage;
	}

	public void setMinDamage(float minDamage) {
		this.minDamage = minDamage;
	}
}
