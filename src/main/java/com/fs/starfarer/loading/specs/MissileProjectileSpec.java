/*
 * Holds a missile projectile's settings. The constructor takes the missile type, its hull, the
 * damage and the basic flight values; the loader then sets the explosion, flameout, fading and
 * display options through setters. Damage goes to BaseProjectileSpec through setDamage rather than
 * into a field here. Values not given to the constructor start at Java's defaults of 0, false or
 * null until their setter runs. Each setter simply overwrites, so calling one again replaces the
 * earlier value.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.loading.DamagingExplosionSpec;
import com.fs.starfarer.combat.CombatDamage;

/**
 * A missile from a .proj file of specClass "missile": its hull, and how it flies and explodes.
 */
public class MissileProjectileSpec extends BaseProjectileSpec {

	/**
	 * MISSILE is guided by MissileAI, SIDEWINDER by MissileAISidewinder; the others fly straight
	 * or fall.
	 */
	public static enum MissileType {
		MISSILE,
		SIDEWINDER,
		ROCKET,
		NO_AI,
		TORPEDO,
		BOMB,
		BOMB_WITH_SLOW,
		BOMB_WITH_ACCEL,
		PHASE_CHARGE,
		MIRV,
	}

	/**
	 * Type and hull are fixed at construction; no setter changes them.
	 */
	private MissileType type;
	private MissileHullSpec hullSpec;
	private Color glowColor;
	private String glowSpriteName;
	private float launchSpeed;
	private float maxFlightTime;
	/**
	 * Stays 0 when setExplosionRadius is never called.
	 */
	private float explosionRadius;
	private Color explosionColor;
	private Color destroyedExplosionColor;
	private float armingTime;
	private float flameoutTime;
	private float dudProbabilityOnFlameout;
	private float noEngineGlowTime;
	/**
	 * Null until setAfterFlameoutCollisionClass is called.
	 */
	private CollisionClass afterFlameoutCollisionClass;
	private boolean useHitGlowWhenDestroyed;
	private boolean renderTargetIndicator;
	private boolean noDebrisWhenDestroyed;
	private boolean fizzleOnReachingWeaponRange;
	private boolean useHitGlowWhenDealingDamage;
	private boolean noCollisionWhileFading;
	private boolean reduceDamageWhileFading;
	private boolean alwaysAccelerate;
	private boolean useProjectileRangeCalculation;
	/**
	 * Null until setExplosionSpec runs, and getExplosionSpec passes that null on.
	 */
	private DamagingExplosionSpec explosionSpec;

	/**
	 * glowColor, glowSpriteName, launchSpeed and maxFlightTime also have setters, and a later call
	 * to one of them replaces the value given here.
	 */
	public MissileProjectileSpec(MissileType type, MissileHullSpec hullSpec, CombatDamage.Damage damage, Color glowColor,
			String glowSpriteName, float launchSpeed, float maxFlightTime) {
		this.type = type;
		this.hullSpec = hullSpec;
		// setDamage belongs to the superclass. Calling it here means the damage is in place as
		// soon as the spec exists.
		setDamage(damage);
		this.glowColor = glowColor;
		this.glowSpriteName = glowSpriteName;
		this.launchSpeed = launchSpeed;
		this.maxFlightTime = maxFlightTime;
	}

	public MissileType getType() {
		return type;
	}

	public MissileHullSpec getHullSpec() {
		return hullSpec;
	}

	public void setGlowColor(Color glowColor) {
		this.glowColor = glowColor;
	}

	public void setGlowSpriteName(String glowSpriteName) {
		this.glowSpriteName = glowSpriteName;
	}

	public void setLaunchSpeed(float launchSpeed) {
		this.launchSpeed = launchSpeed;
	}

	public void setMaxFlightTime(float maxFlightTime) {
		this.maxFlightTime = maxFlightTime;
	}

	public void setExplosionRadius(float explosionRadius) {
		this.explosionRadius = explosionRadius;
	}

	public void setExplosionColor(Color explosionColor) {
		this.explosionColor = explosionColor;
	}

	public void setDestroyedExplosionColor(Color destroyedExplosionColor) {
		this.destroyedExplosionColor = destroyedExplosionColor;
	}

	public void setArmingTime(float armingTime) {
		this.armingTime = armingTime;
	}

	public void setFlameoutTime(float flameoutTime) {
		this.flameoutTime = flameoutTime;
	}

	/**
	 * Stored as given, with no range check here, so a value outside 0 to 1 is kept.
	 */
	public void setDudProbabilityOnFlameout(float dudProbabilityOnFlameout) {
		this.dudProbabilityOnFlameout = dudProbabilityOnFlameout;
	}

	public void setNoEngineGlowTime(float noEngineGlowTime) {
		this.noEngineGlowTime = noEngineGlowTime;
	}

	public void setAfterFlameoutCollisionClass(CollisionClass afterFlameoutCollisionClass) {
		this.afterFlameoutCollisionClass = afterFlameoutCollisionClass;
	}

	public void setUseHitGlowWhenDestroyed(boolean useHitGlowWhenDestroyed) {
		this.useHitGlowWhenDestroyed = useHitGlowWhenDestroyed;
	}

	public void setRenderTargetIndicator(boolean renderTargetIndicator) {
		this.renderTargetIndicator = renderTargetIndicator;
	}

	public void setNoDebrisWhenDestroyed(boolean noDebrisWhenDestroyed) {
		this.noDebrisWhenDestroyed = noDebrisWhenDestroyed;
	}

	public void setFizzleOnReachingWeaponRange(boolean fizzleOnReachingWeaponRange) {
		this.fizzleOnReachingWeaponRange = fizzleOnReachingWeaponRange;
	}

	public void setUseHitGlowWhenDealingDamage(boolean useHitGlowWhenDealingDamage) {
		this.useHitGlowWhenDealingDamage = useHitGlowWhenDealingDamage;
	}

	public void setNoCollisionWhileFading(boolean noCollisionWhileFading) {
		this.noCollisionWhileFading = noCollisionWhileFading;
	}

	public void setReduceDamageWhileFading(boolean reduceDamageWhileFading) {
		this.reduceDamageWhileFading = reduceDamageWhileFading;
	}

	public void setAlwaysAccelerate(boolean alwaysAccelerate) {
		this.alwaysAccelerate = alwaysAccelerate;
	}

	public void setUseProjectileRangeCalculation(boolean useProjectileRangeCalculation) {
		this.useProjectileRangeCalculation = useProjectileRangeCalculation;
	}

	public DamagingExplosionSpec getExplosionSpec() {
		return explosionSpec;
	}

	public void setExplosionSpec(DamagingExplosionSpec explosionSpec) {
		this.explosionSpec = explosionSpec;
	}

	public float getLaunchSpeed() {
		return launchSpeed;
	}

	public float getMaxFlightTime() {
		return maxFlightTime;
	}

	public float getExplosionRadius() {
		return explosionRadius;
	}

	public Color getExplosionColor() {
		return explosionColor;
	}

	/**
	 * False unless setAlwaysAccelerate(true) was called.
	 */
	public boolean isAlwaysAccelerate() {
		return alwaysAccelerate;
	}
}
