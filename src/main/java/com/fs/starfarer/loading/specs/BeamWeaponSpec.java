/*
 * Holds the loaded settings of one beam weapon: the look of its beam (width, textures, colours,
 * scroll speeds), its hit glow, its collision rules, and its timing and damage. The constructor
 * passes the weapon id to WeaponSpec. After that, a loader fills in each value through its setter,
 * and the game reads the values back through the getters. Nothing is checked or derived on the way
 * in: each setter stores its argument as is. A field that is never set keeps Java's default of 0,
 * false or null, and its getter hands that default back.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;
import java.util.EnumSet;

import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.loading.scripts.ScriptStore;
import com.fs.starfarer.renderers.BeamRenderer.BeamTexture;

/**
 * A weapon that fires a beam.
 */
public class BeamWeaponSpec extends WeaponSpec {

	private boolean playFullFireSoundOne;
	private String effectClassName;
	/**
	 * The setter takes an int, so the radius is always whole. getHitGlowRadius widens it to float,
	 * so 40 comes back as 40.0.
	 */
	private int hitGlowRadius;
	private float hitGlowBrightenDuration;
	private float width;
	/**
	 * Null until setTextureType is called, and getTextureType passes that null on.
	 */
	private BeamTexture textureType;
	private String fringeTex;
	private String coreTex;
	private float textureScrollSpeed;
	private float fringeScrollSpeedMult;
	private float pixelsPerTexel;
	private Color fringeColor;
	private Color coreColor;
	private boolean darkCore;
	private int darkFringeIter;
	private int darkCoreIter;
	private float coreWidthMult;
	private boolean beamFireOnlyOnFullCharge;
	private boolean useGlowColorForHitGlow;
	private boolean convergeOnPoint;
	private boolean skipIdleFrameIfZeroBurstDelay;
	/**
	 * Starts empty and only grows through addPierced. Being an EnumSet, it holds each collision
	 * class at most once, in the enum's declared order.
	 */
	private EnumSet<CollisionClass> pierced = EnumSet.noneOf(CollisionClass.class);
	private CollisionClass collisionClass;
	private CollisionClass collisionClassIfByFighter;
	private boolean burstBeam;
	private float burstDuration;
	private float burstCooldown;
	private float chargeupTime;
	private float chargedownTime;
	private float damagePerSecond;
	private float beamSpeed;
	private float impactMass;
	private float fluxDamageComponent;

	public BeamWeaponSpec(String weaponId) {
		super(weaponId);
	}

	/**
	 * Adding a class already in the set leaves the set unchanged, and no method here removes one.
	 */
	public void addPierced(CollisionClass collisionClass) {
		pierced.add(collisionClass);
	}

	public void setPlayFullFireSoundOne(boolean playFullFireSoundOne) {
		this.playFullFireSoundOne = playFullFireSoundOne;
	}

	public void setEffectClassName(String effectClassName) {
		this.effectClassName = effectClassName;
	}

	public void setHitGlowRadius(int hitGlowRadius) {
		this.hitGlowRadius = hitGlowRadius;
	}

	public void setHitGlowBrightenDuration(float hitGlowBrightenDuration) {
		this.hitGlowBrightenDuration = hitGlowBrightenDuration;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public void setTextureType(BeamTexture textureType) {
		this.textureType = textureType;
	}

	public void setFringeTex(String fringeTex) {
		this.fringeTex = fringeTex;
	}

	public void setCoreTex(String coreTex) {
		this.coreTex = coreTex;
	}

	public void setTextureScrollSpeed(float textureScrollSpeed) {
		this.textureScrollSpeed = textureScrollSpeed;
	}

	public void setFringeScrollSpeedMult(float fringeScrollSpeedMult) {
		this.fringeScrollSpeedMult = fringeScrollSpeedMult;
	}

	public void setPixelsPerTexel(float pixelsPerTexel) {
		this.pixelsPerTexel = pixelsPerTexel;
	}

	public void setFringeColor(Color fringeColor) {
		this.fringeColor = fringeColor;
	}

	public void setCoreColor(Color coreColor) {
		this.coreColor = coreColor;
	}

	public void setDarkCore(boolean darkCore) {
		this.darkCore = darkCore;
	}

	public void setDarkFringeIter(int darkFringeIter) {
		this.darkFringeIter = darkFringeIter;
	}

	public void setDarkCoreIter(int darkCoreIter) {
		this.darkCoreIter = darkCoreIter;
	}

	public void setCoreWidthMult(float coreWidthMult) {
		this.coreWidthMult = coreWidthMult;
	}

	public boolean isBeamFireOnlyOnFullCharge() {
		return beamFireOnlyOnFullCharge;
	}

	public void setBeamFireOnlyOnFullCharge(boolean beamFireOnlyOnFullCharge) {
		this.beamFireOnlyOnFullCharge = beamFireOnlyOnFullCharge;
	}

	public void setUseGlowColorForHitGlow(boolean useGlowColorForHitGlow) {
		this.useGlowColorForHitGlow = useGlowColorForHitGlow;
	}

	public void setConvergeOnPoint(boolean convergeOnPoint) {
		this.convergeOnPoint = convergeOnPoint;
	}

	public void setSkipIdleFrameIfZeroBurstDelay(boolean skipIdleFrameIfZeroBurstDelay) {
		this.skipIdleFrameIfZeroBurstDelay = skipIdleFrameIfZeroBurstDelay;
	}

	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}

	public void setCollisionClassIfByFighter(CollisionClass collisionClassIfByFighter) {
		this.collisionClassIfByFighter = collisionClassIfByFighter;
	}

	public void setBurstBeam(boolean burstBeam) {
		this.burstBeam = burstBeam;
	}

	/**
	 * Burst duration, burst cooldown and burstBeam are stored separately. Nothing here clears or
	 * checks the two timings when burstBeam is false.
	 */
	public float getBurstDuration() {
		return burstDuration;
	}

	public void setBurstDuration(float burstDuration) {
		this.burstDuration = burstDuration;
	}

	public float getBurstCooldown() {
		return burstCooldown;
	}

	public void setBurstCooldown(float burstCooldown) {
		this.burstCooldown = burstCooldown;
	}

	/**
	 * Returns 0 when setChargeupTime was never called, as the other float getters do for their
	 * fields.
	 */
	public float getChargeupTime() {
		return chargeupTime;
	}

	public void setChargeupTime(float chargeupTime) {
		this.chargeupTime = chargeupTime;
	}

	public float getChargedownTime() {
		return chargedownTime;
	}

	public void setChargedownTime(float chargedownTime) {
		this.chargedownTime = chargedownTime;
	}

	public float getDamagePerSecond() {
		return damagePerSecond;
	}

	public void setDamagePerSecond(float damagePerSecond) {
		this.damagePerSecond = damagePerSecond;
	}

	public void setBeamSpeed(float beamSpeed) {
		this.beamSpeed = beamSpeed;
	}

	public void setImpactMass(float impactMass) {
		this.impactMass = impactMass;
	}

	public float getFluxDamageComponent() {
		return fluxDamageComponent;
	}

	public void setFluxDamageComponent(float fluxDamageComponent) {
		this.fluxDamageComponent = fluxDamageComponent;
	}

	/** A new instance of the "beamEffect" class for each beam, or null without one. */
	public BeamEffectPlugin getBeamEffect() {
		// With no class name set there is no effect, so callers get null and must handle it.
		if (effectClassName == null) return null;
		// The name is not checked when it is set, so a bad one only shows up here. The cast throws
		// ClassCastException when the named class does not implement BeamEffectPlugin.
		return (BeamEffectPlugin) ScriptStore.newInstance(effectClassName);
	}

	public float getHitGlowRadius() {
		return hitGlowRadius;
	}

	public float getHitGlowBrightenDuration() {
		return hitGlowBrightenDuration;
	}

	public float getWidth() {
		return width;
	}

	public BeamTexture getTextureType() {
		return textureType;
	}

	public String getFringeTex() {
		return fringeTex;
	}

	public String getCoreTex() {
		return coreTex;
	}

	public float getTextureScrollSpeed() {
		return textureScrollSpeed;
	}

	public float getPixelsPerTexel() {
		return pixelsPerTexel;
	}

	/**
	 * Returns the stored Color object itself. java.awt.Color is immutable, so sharing it between
	 * beams cannot change it.
	 */
	public Color getFringeColor() {
		return fringeColor;
	}

	public Color getCoreColor() {
		return coreColor;
	}

	public float getCoreWidthMult() {
		return coreWidthMult;
	}

	public boolean isUseGlowColorForHitGlow() {
		return useGlowColorForHitGlow;
	}

	public CollisionClass getCollisionClass() {
		return collisionClass;
	}

	public boolean isBurstBeam() {
		return burstBeam;
	}

	public float getFringeScrollSpeedMult() {
		return fringeScrollSpeedMult;
	}
}
