/*
 * Extends WeaponSpec with the settings of a weapon that fires discrete shots: barrel mode,
 * sprites, recoil, charge, refire and burst timing, spread, projectile speed and the spec of the
 * shot it fires. Like ProjectileSpec, it is built from the weapon id alone and filled through
 * setters, so every field holds null, zero or false until its setter runs. The getters return
 * stored values unchanged, and nothing here derives one value from another; projectileSpeed and
 * the attached projectile spec's own speed are separate fields and can differ.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.loading.MuzzleFlashSpec;

/**
 * A weapon that fires projectiles or missiles.
 */
public class ProjectileWeaponSpec extends WeaponSpec {

	/**
	 * How the barrels fire: LINKED fires every barrel at once, DUAL two at a time.
	 */
	public static enum BarrelMode {
		LINKED,
		DUAL,
	}

	/** How the weapon's frames play; none are in use yet. */
	public static enum AnimationType {
	}

	/**
	 * These flags start false, so a weapon whose loader never calls a flag's setter reports that
	 * flag as false.
	 */
	private boolean restrictToSpecifiedMountType;
	private boolean noImpactSounds;
	private boolean noShieldImpactSounds;
	private boolean noNonShieldImpactSounds;
	private boolean renderAboveAllWeapons;
	private String turretGunSpriteName;
	private String hardpointGunSpriteName;
	/**
	 * Stays null until setMode is called; a switch on a null getMode result throws
	 * NullPointerException.
	 */
	private BarrelMode mode;
	private AnimationType animationType;
	private boolean interruptibleBurst;
	private boolean unaffectedByProjectileSpeedBonuses;
	private float visualRecoil;
	private boolean autoCharge;
	private boolean requiresFullCharge;
	private boolean separateRecoilForLinkedBarrels;
	private MuzzleFlashSpec muzzleFlashSpec;
	private SmokeSpec smokeSpec;
	/**
	 * Typed as BaseProjectileSpec, so it may hold a ProjectileSpec or another subclass; callers
	 * that need ProjectileSpec members must check the type first.
	 */
	private BaseProjectileSpec projectileSpec;
	private float energyPerShot;
	private float chargeTime;
	private float refireDelay;
	/**
	 * Starts at 0, so a weapon whose loader never sets it reports a burst of 0 shots.
	 */
	private int burstSize;
	private float burstDelay;
	private float minSpread;
	private float maxSpread;
	private float spreadBuildup;
	private float spreadDecayRate;
	private float projectileSpeed;

	public ProjectileWeaponSpec(String weaponId) {
		// The id goes to WeaponSpec; the fields declared here stay at their defaults.
		super(weaponId);
	}

	public void setRestrictToSpecifiedMountType(boolean restrictToSpecifiedMountType) {
		this.restrictToSpecifiedMountType = restrictToSpecifiedMountType;
	}

	public void setNoImpactSounds(boolean noImpactSounds) {
		this.noImpactSounds = noImpactSounds;
	}

	public void setNoShieldImpactSounds(boolean noShieldImpactSounds) {
		this.noShieldImpactSounds = noShieldImpactSounds;
	}

	public void setNoNonShieldImpactSounds(boolean noNonShieldImpactSounds) {
		this.noNonShieldImpactSounds = noNonShieldImpactSounds;
	}

	public void setRenderAboveAllWeapons(boolean renderAboveAllWeapons) {
		this.renderAboveAllWeapons = renderAboveAllWeapons;
	}

	public void setTurretGunSpriteName(String turretGunSpriteName) {
		this.turretGunSpriteName = turretGunSpriteName;
	}

	public void setHardpointGunSpriteName(String hardpointGunSpriteName) {
		this.hardpointGunSpriteName = hardpointGunSpriteName;
	}

	public String getTurretGunSpriteName() {
		return turretGunSpriteName;
	}

	public String getHardpointGunSpriteName() {
		return hardpointGunSpriteName;
	}

	public BarrelMode getMode() {
		return mode;
	}

	public void setMode(BarrelMode mode) {
		this.mode = mode;
	}

	public void setAnimationType(AnimationType animationType) {
		this.animationType = animationType;
	}

	public void setInterruptibleBurst(boolean interruptibleBurst) {
		this.interruptibleBurst = interruptibleBurst;
	}

	public void setUnaffectedByProjectileSpeedBonuses(boolean unaffectedByProjectileSpeedBonuses) {
		this.unaffectedByProjectileSpeedBonuses = unaffectedByProjectileSpeedBonuses;
	}

	public float getVisualRecoil() {
		return visualRecoil;
	}

	public float getMinSpread() {
		return minSpread;
	}

	public float getProjectileSpeed() {
		return projectileSpeed;
	}

	public void setVisualRecoil(float visualRecoil) {
		this.visualRecoil = visualRecoil;
	}

	public void setAutoCharge(boolean autoCharge) {
		this.autoCharge = autoCharge;
	}

	public void setRequiresFullCharge(boolean requiresFullCharge) {
		this.requiresFullCharge = requiresFullCharge;
	}

	public void setSeparateRecoilForLinkedBarrels(boolean separateRecoilForLinkedBarrels) {
		this.separateRecoilForLinkedBarrels = separateRecoilForLinkedBarrels;
	}

	/**
	 * The muzzle flash and smoke specs are kept as the objects passed in, not as copies.
	 */
	public void setMuzzleFlashSpec(MuzzleFlashSpec muzzleFlashSpec) {
		this.muzzleFlashSpec = muzzleFlashSpec;
	}

	public void setSmokeSpec(SmokeSpec smokeSpec) {
		this.smokeSpec = smokeSpec;
	}

	public BaseProjectileSpec getProjectileSpec() {
		return projectileSpec;
	}

	public void setProjectileSpec(BaseProjectileSpec projectileSpec) {
		this.projectileSpec = projectileSpec;
	}

	public float getEnergyPerShot() {
		return energyPerShot;
	}

	public void setEnergyPerShot(float energyPerShot) {
		this.energyPerShot = energyPerShot;
	}

	public float getChargeTime() {
		return chargeTime;
	}

	/**
	 * Charge time and refire delay are stored as given; no getter here adds them together, so any
	 * total is left to callers.
	 */
	public void setChargeTime(float chargeTime) {
		this.chargeTime = chargeTime;
	}

	public float getRefireDelay() {
		return refireDelay;
	}

	public void setRefireDelay(float refireDelay) {
		this.refireDelay = refireDelay;
	}

	public int getBurstSize() {
		return burstSize;
	}

	public void setBurstSize(int burstSize) {
		this.burstSize = burstSize;
	}

	public float getBurstDelay() {
		return burstDelay;
	}

	public void setBurstDelay(float burstDelay) {
		this.burstDelay = burstDelay;
	}

	/**
	 * Minimum and maximum spread are set independently; nothing here keeps the minimum at or below
	 * the maximum.
	 */
	public void setMinSpread(float minSpread) {
		this.minSpread = minSpread;
	}

	public void setMaxSpread(float maxSpread) {
		this.maxSpread = maxSpread;
	}

	public void setSpreadBuildup(float spreadBuildup) {
		this.spreadBuildup = spreadBuildup;
	}

	public void setSpreadDecayRate(float spreadDecayRate) {
		this.spreadDecayRate = spreadDecayRate;
	}

	/**
	 * Holds the weapon's own speed value; setting it does not touch the projectile spec.
	 */
	public void setProjectileSpeed(float projectileSpeed) {
		this.projectileSpeed = projectileSpeed;
	}
}
