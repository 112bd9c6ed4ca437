/*
 * Holds settings filled in one setter at a time. Every field is null, false or 0 until set, and
 * only some can be read back through getters.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.CombatDamage;

/**
 * What projectiles and missiles share.
 */
public class BaseProjectileSpec {

	/**
	 * Class names are kept as text only; nothing here loads or checks them.
	 */
	private String onHitClassName;
	private String onFireClassName;
	/**
	 * The four pass-through flags are independent; nothing here ties the only-when-destroyed or
	 * apply-on-hit flags to the pass-through ones.
	 */
	private boolean passThroughMissiles;
	private boolean passThroughFighters;
	private boolean applyOnHitEffectWhenPassThrough;
	private boolean passThroughFightersOnlyWhenDestroyed;
	private float fadeTime;
	private float glowRadius;
	private ProjectileBehaviorSpec behaviorSpec;
	/**
	 * getDamage returns the held object itself, so changing it changes this spec and anything that
	 * shares the object.
	 */
	private CombatDamage.Damage damage;
	private float impactStrength;

	public void setOnHitClassName(String onHitClassName) {
		this.onHitClassName = onHitClassName;
	}

	public void setOnFireClassName(String onFireClassName) {
		this.onFireClassName = onFireClassName;
	}

	public void setPassThroughMissiles(boolean passThroughMissiles) {
		this.passThroughMissiles = passThroughMissiles;
	}

	public void setPassThroughFighters(boolean passThroughFighters) {
		this.passThroughFighters = passThroughFighters;
	}

	public void setApplyOnHitEffectWhenPassThrough(boolean applyOnHitEffectWhenPassThrough) {
		this.applyOnHitEffectWhenPassThrough = applyOnHitEffectWhenPassThrough;
	}

	public void setPassThroughFightersOnlyWhenDestroyed(boolean passThroughFightersOnlyWhenDestroyed) {
		this.passThroughFightersOnlyWhenDestroyed = passThroughFightersOnlyWhenDestroyed;
	}

	public float getFadeTime() {
		return fadeTime;
	}

	public void setFadeTime(float fadeTime) {
		this.fadeTime = fadeTime;
	}

	public void setGlowRadius(float glowRadius) {
		this.glowRadius = glowRadius;
	}

	public ProjectileBehaviorSpec getBehaviorSpec() {
		return behaviorSpec;
	}

	public void setBehaviorSpec(ProjectileBehaviorSpec behaviorSpec) {
		this.behaviorSpec = behaviorSpec;
	}

	public CombatDamage.Damage getDamage() {
		return damage;
	}

	public void setDamage(CombatDamage.Damage damage) {
		this.damage = damage;
	}

	public void setImpactStrength(float impactStrength) {
		this.impactStrength = impactStrength;
	}
}
