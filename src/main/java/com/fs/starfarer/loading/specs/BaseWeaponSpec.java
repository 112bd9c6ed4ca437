/*
 * Holds one weapon's data, filled in setter by setter after a constructor that takes only the id.
 * Any field not set stays null, false or 0, and the collections start empty. Sprites, fire offsets
 * and angle offsets are kept per mount, turret or hardpoint, in parallel fields. Getters for lists
 * and sets return the live collections, so a caller that adds to them changes the spec. AI hints
 * can be added only that way, and tags that way or through addTag.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.api.combat.DamageType;
import com.fs.starfarer.api.combat.WeaponAPI.AIHints;
import com.fs.starfarer.api.combat.WeaponAPI.DerivedWeaponStatsAPI;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponSize;
import com.fs.starfarer.api.combat.WeaponAPI.WeaponType;
import com.fs.starfarer.api.loading.WeaponSpecAPI;

/**
 * A weapon as its .wpn file and its weapon_data.csv row describe it.
 */
public class BaseWeaponSpec implements WeaponSpecAPI {

	/**
	 * Drawing hints for a weapon, named in its file's "renderHints"; none are in use yet.
	 */
	public static enum RenderHint {
		/** The barrels do not kick back when firing. */
		SUSPEND_RECOIL,
		/** Not drawn on the campaign map. */
		NEVER_RENDER_IN_CAMPAIGN,
		RENDER_ADDITIVE,
		/** The loaded missiles are drawn on the weapon. */
		RENDER_LOADED_MISSILES,
		/** The same, except on a hidden slot. */
		RENDER_LOADED_MISSILES_UNLESS_HIDDEN,
	}

	/**
	 * The only value the constructor sets; nothing in this class changes it afterwards.
	 */
	private String weaponId;
	private String fireSoundOne;
	private String fireSoundTwo;
	private String everyFrameClassName;
	private boolean animateWhileFiring;
	private boolean stopPreviousFireSound;
	private boolean showDamageWhenDecorative;
	private boolean renderBelowAllWeapons;
	/**
	 * type and mountType are separate WeaponType values, each set on its own; nothing here
	 * requires them to match.
	 */
	private WeaponType type;
	/**
	 * Null until set; getSize then returns null, not a default size.
	 */
	private WeaponSize size;
	private WeaponType mountType;
	private float displayArcRadius;
	/**
	 * Each mount has a base, an under and a glow sprite name; only the two base names can be read
	 * back here.
	 */
	private String turretSpriteName;
	private String hardpointSpriteName;
	private String turretUnderSpriteName;
	private String hardpointUnderSpriteName;
	private String turretGlowSpriteName;
	private String hardpointGlowSpriteName;
	private int numFrames;
	private float frameRate;
	private boolean alwaysAnimate;
	private float specialWeaponGlowWidth;
	private float specialWeaponGlowHeight;
	/**
	 * Null until set; nothing here supplies a fallback colour.
	 */
	private Color glowColor;
	/**
	 * Fire offsets and angle offsets are separate lists per mount; nothing here keeps an angle
	 * list as long as its fire-offset list.
	 */
	private List<Vector2f> turretFireOffsets = new ArrayList<Vector2f>();
	private List<Vector2f> hardpointFireOffsets = new ArrayList<Vector2f>();
	private List<Float> turretAngleOffsets = new ArrayList<Float>();
	private List<Float> hardpointAngleOffsets = new ArrayList<Float>();
	/**
	 * EnumSets ignore repeats, and tags, as a LinkedHashSet, keep the order they were added in.
	 */
	private EnumSet<RenderHint> renderHints = EnumSet.noneOf(RenderHint.class);
	private EnumSet<AIHints> aiHints = EnumSet.noneOf(AIHints.class);
	private Set<String> tags = new LinkedHashSet<String>();
	private String weaponName;
	private DamageType damageType;
	private String weaponGroupTag;
	private String manufacturer;
	private String primaryRoleStr;
	/**
	 * The Str fields hold text as given; nothing here parses them into numbers.
	 */
	private String speedStr;
	private String trackingStr;
	private String turnRateStr;
	private String accuracyStr;
	private String customPrimary;
	private String customPrimaryHL;
	private String customAncillary;
	private String customAncillaryHL;
	private boolean noDPSInTooltip;
	private int tier;
	private float baseValue;
	private float rarity;
	private float autofireAccBonus;
	private float extraArcForAI;
	/**
	 * Starts at 0, so usesAmmo is true for a new spec until setMaxAmmo(Integer.MAX_VALUE) is
	 * called.
	 */
	private int maxAmmo;
	private float ammoPerSecond;
	private float reloadSize;
	private float maxRange;
	private float turnRate;
	private int ordnancePointCost;
	private float energyPerSecond;
	/**
	 * Null until setDerivedStats; this class never computes it from its own fields.
	 */
	private DerivedWeaponStatsAPI derivedStats;

	public BaseWeaponSpec(String weaponId) {
		this.weaponId = weaponId;
	}

	public void addTurretFireOffset(float x, float y) {
		// Appends, so offsets keep call order: the first call gives index 0.
		turretFireOffsets.add(new Vector2f(x, y));
	}

	public void addHardpointFireOffset(float x, float y) {
		hardpointFireOffsets.add(new Vector2f(x, y));
	}

	public void addTurretAngleOffset(int index, float angle) {
		// Inserts at index and shifts later entries, so index must lie between 0 and the list's
		// size or an IndexOutOfBoundsException follows. Calls with indexes rising from 0 give the
		// plain order; two calls at index 0 give reversed order.
		turretAngleOffsets.add(index, angle);
	}

	public void addHardpointAngleOffset(int index, float angle) {
		// Same rule as the turret list, applied to its own list.
		hardpointAngleOffsets.add(index, angle);
	}

	public void addRenderHint(RenderHint hint) {
		// Adding a hint twice keeps one; hasHint reads the same set.
		renderHints.add(hint);
	}

	public boolean hasHint(RenderHint hint) {
		return renderHints.contains(hint);
	}

	public EnumSet<AIHints> getAIHints() {
		// No adder exists, so hints go into this live set directly.
		return aiHints;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	/** Without an ammo cell the ammo is Integer.MAX_VALUE: unlimited. */
	public boolean usesAmmo() {
		// Only Integer.MAX_VALUE counts as unlimited; 0, the starting value, and negative numbers
		// all count as using ammo.
		return maxAmmo != Integer.MAX_VALUE;
	}

	public String getWeaponId() {
		return weaponId;
	}

	public void setFireSoundOne(String fireSoundOne) {
		this.fireSoundOne = fireSoundOne;
	}

	public void setFireSoundTwo(String fireSoundTwo) {
		this.fireSoundTwo = fireSoundTwo;
	}

	public void setEveryFrameClassName(String everyFrameClassName) {
		// Kept as a class name string; nothing here loads it.
		this.everyFrameClassName = everyFrameClassName;
	}

	public void setAnimateWhileFiring(boolean animateWhileFiring) {
		this.animateWhileFiring = animateWhileFiring;
	}

	public void setStopPreviousFireSound(boolean stopPreviousFireSound) {
		this.stopPreviousFireSound = stopPreviousFireSound;
	}

	public void setShowDamageWhenDecorative(boolean showDamageWhenDecorative) {
		this.showDamageWhenDecorative = showDamageWhenDecorative;
	}

	public void setRenderBelowAllWeapons(boolean renderBelowAllWeapons) {
		this.renderBelowAllWeapons = renderBelowAllWeapons;
	}

	public WeaponType getType() {
		return type;
	}

	public void setType(WeaponType type) {
		this.type = type;
	}

	public WeaponSize getSize() {
		return size;
	}

	public void setSize(WeaponSize size) {
		this.size = size;
	}

	public void setMountType(WeaponType mountType) {
		this.mountType = mountType;
	}

	public void setDisplayArcRadius(float displayArcRadius) {
		this.displayArcRadius = displayArcRadius;
	}

	public void setTurretSpriteName(String turretSpriteName) {
		this.turretSpriteName = turretSpriteName;
	}

	public void setHardpointSpriteName(String hardpointSpriteName) {
		this.hardpointSpriteName = hardpointSpriteName;
	}

	public void setTurretUnderSpriteName(String turretUnderSpriteName) {
		this.turretUnderSpriteName = turretUnderSpriteName;
	}

	public void setHardpointUnderSpriteName(String hardpointUnderSpriteName) {
		this.hardpointUnderSpriteName = hardpointUnderSpriteName;
	}

	public void setTurretGlowSpriteName(String turretGlowSpriteName) {
		this.turretGlowSpriteName = turretGlowSpriteName;
	}

	public void setHardpointGlowSpriteName(String hardpointGlowSpriteName) {
		this.hardpointGlowSpriteName = hardpointGlowSpriteName;
	}

	public void setNumFrames(int numFrames) {
		this.numFrames = numFrames;
	}

	public void setFrameRate(float frameRate) {
		this.frameRate = frameRate;
	}

	public void setAlwaysAnimate(boolean alwaysAnimate) {
		this.alwaysAnimate = alwaysAnimate;
	}

	public void setSpecialWeaponGlowWidth(float specialWeaponGlowWidth) {
		// Width and height are set separately, and each stays 0 until set.
		this.specialWeaponGlowWidth = specialWeaponGlowWidth;
	}

	public void setSpecialWeaponGlowHeight(float specialWeaponGlowHeight) {
		this.specialWeaponGlowHeight = specialWeaponGlowHeight;
	}

	public void setGlowColor(Color glowColor) {
		this.glowColor = glowColor;
	}

	public Color getGlowColor() {
		// Null when setGlowColor was never called.
		return glowColor;
	}

	public List<Vector2f> getTurretFireOffsets() {
		// Live list: adding to it has the same effect as addTurretFireOffset.
		return turretFireOffsets;
	}

	public List<Vector2f> getHardpointFireOffsets() {
		return hardpointFireOffsets;
	}

	public List<Float> getTurretAngleOffsets() {
		return turretAngleOffsets;
	}

	public List<Float> getHardpointAngleOffsets() {
		return hardpointAngleOffsets;
	}

	public String getTurretSpriteName() {
		return turretSpriteName;
	}

	public String getHardpointSpriteName() {
		return hardpointSpriteName;
	}

	public int getNumFrames() {
		return numFrames;
	}

	public float getFrameRate() {
		return frameRate;
	}

	public boolean isAlwaysAnimate() {
		return alwaysAnimate;
	}

	public String getFireSoundTwo() {
		return fireSoundTwo;
	}

	public float getReloadSize() {
		return reloadSize;
	}

	public float getTurnRate() {
		return turnRate;
	}

	public Set<String> getTags() {
		// Live set: tags added here or through addTag end up in the same set.
		return tags;
	}

	public String getWeaponName() {
		return weaponName;
	}

	public void setWeaponName(String weaponName) {
		this.weaponName = weaponName;
	}

	public DamageType getDamageType() {
		return damageType;
	}

	public void setDamageType(DamageType damageType) {
		this.damageType = damageType;
	}

	public void setWeaponGroupTag(String weaponGroupTag) {
		this.weaponGroupTag = weaponGroupTag;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setPrimaryRoleStr(String primaryRoleStr) {
		this.primaryRoleStr = primaryRoleStr;
	}

	public void setSpeedStr(String speedStr) {
		this.speedStr = speedStr;
	}

	public void setTrackingStr(String trackingStr) {
		this.trackingStr = trackingStr;
	}

	public void setTurnRateStr(String turnRateStr) {
		this.turnRateStr = turnRateStr;
	}

	public void setAccuracyStr(String accuracyStr) {
		this.accuracyStr = accuracyStr;
	}

	public void setCustomPrimary(String customPrimary) {
		this.customPrimary = customPrimary;
	}

	public void setCustomPrimaryHL(String customPrimaryHL) {
		this.customPrimaryHL = customPrimaryHL;
	}

	public void setCustomAncillary(String customAncillary) {
		this.customAncillary = customAncillary;
	}

	public void setCustomAncillaryHL(String customAncillaryHL) {
		this.customAncillaryHL = customAncillaryHL;
	}

	public void setNoDPSInTooltip(boolean noDPSInTooltip) {
		this.noDPSInTooltip = noDPSInTooltip;
	}

	public int getTier() {
		return tier;
	}

	public void setTier(int tier) {
		this.tier = tier;
	}

	public void setBaseValue(float baseValue) {
		this.baseValue = baseValue;
	}

	public void setRarity(float rarity) {
		this.rarity = rarity;
	}

	public void setAutofireAccBonus(float autofireAccBonus) {
		this.autofireAccBonus = autofireAccBonus;
	}

	public void setExtraArcForAI(float extraArcForAI) {
		this.extraArcForAI = extraArcForAI;
	}

	public int getMaxAmmo() {
		// Integer.MAX_VALUE here means unlimited; see usesAmmo.
		return maxAmmo;
	}

	public void setMaxAmmo(int maxAmmo) {
		this.maxAmmo = maxAmmo;
	}

	public float getAmmoPerSecond() {
		return ammoPerSecond;
	}

	public void setAmmoPerSecond(float ammoPerSecond) {
		this.ammoPerSecond = ammoPerSecond;
	}

	public void setReloadSize(float reloadSize) {
		this.reloadSize = reloadSize;
	}

	public float getMaxRange() {
		// 0 until set, so an unset range reads as zero, not as unlimited.
		return maxRange;
	}

	public void setMaxRange(float maxRange) {
		this.maxRange = maxRange;
	}

	public void setTurnRate(float turnRate) {
		this.turnRate = turnRate;
	}

	public void setOrdnancePointCost(int ordnancePointCost) {
		this.ordnancePointCost = ordnancePointCost;
	}

	public float getEnergyPerSecond() {
		return energyPerSecond;
	}

	public void setEnergyPerSecond(float energyPerSecond) {
		this.energyPerSecond = energyPerSecond;
	}

	public DerivedWeaponStatsAPI getDerivedStats() {
		// Null when setDerivedStats was never called.
		return derivedStats;
	}

	public void setDerivedStats(DerivedWeaponStatsAPI derivedStats) {
		this.derivedStats = derivedStats;
	}
}
