/*
 * Describes one kind of shot: its size, colours, beam textures, sprite, speed, health, range and
 * collision classes. The object is built from an id alone and then filled through its setters, one
 * per field; until a setter runs, a field keeps Java's default of null, zero or false. The getters
 * return stored values unchanged, and getMoveSpeed returns the stored speed whatever ship stats or
 * weapon it is given.
 */
package com.fs.starfarer.loading.specs;

import java.awt.Color;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.loading.ProjectileSpawnType;
import com.fs.starfarer.renderers.BeamRenderer.BeamTexture;

/**
 * A shot from a .proj file of specClass "projectile".
 */
public class ProjectileSpec extends BaseProjectileSpec {

	/**
	 * The only value given at construction; every other field is set afterwards.
	 */
	private String id;
	private ProjectileSpawnType spawnType;
	private CollisionClass collisionClass;
	private CollisionClass collisionClassIfByFighter;
	private float length;
	private float width;
	private boolean noImpactSounds;
	private boolean noShieldImpactSounds;
	private boolean noNonShieldImpactSounds;
	private Color fringeColor;
	private Color coreColor;
	private Color glowColor;
	private boolean darkCore;
	private int darkFringeIter;
	private int darkCoreIter;
	private float coreWidthMult;
	private BeamTexture textureType;
	private String fringeTex;
	private String coreTex;
	private float hitGlowRadius;
	private float textureScrollSpeed;
	private float pixelsPerTexel;
	private String bulletSpriteName;
	private float moveSpeed;
	private float maxHealth;
	private float maxRange;

	public ProjectileSpec(String id) {
		this.id = id;
	}

	/** The speed of a shot; no ship stats change it yet, so it is the speed from the file. */
	public float getMoveSpeed(MutableShipStatsAPI stats, WeaponAPI weapon) {
		// Both arguments are ignored, so a null ship or weapon is accepted, and the result is 0
		// until setMoveSpeed runs.
		return moveSpeed;
	}

	public String getId() {
		return id;
	}

	public float getLength() {
		return length;
	}

	public float getWidth() {
		return width;
	}

	public Color getFringeColor() {
		return fringeColor;
	}

	public Color getCoreColor() {
		return coreColor;
	}

	public float getHitGlowRadius() {
		return hitGlowRadius;
	}

	public float getMaxRange() {
		return maxRange;
	}

	public CollisionClass getCollisionClass() {
		return collisionClass;
	}

	public void setSpawnType(ProjectileSpawnType spawnType) {
		this.spawnType = spawnType;
	}

	public void setCollisionClass(CollisionClass collisionClass) {
		this.collisionClass = collisionClass;
	}

	public void setCollisionClassIfByFighter(CollisionClass collisionClassIfByFighter) {
		this.collisionClassIfByFighter = collisionClassIfByFighter;
	}

	/**
	 * The length, width, speed and range setters take any float, zero or negative included, and
	 * store it unchanged.
	 */
	public void setLength(float length) {
		this.length = length;
	}

	public void setWidth(float width) {
		this.width = width;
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

	/**
	 * The Color object is stored, not copied, so changing it later changes what getFringeColor
	 * returns; the same holds for the core colour.
	 */
	public void setFringeColor(Color fringeColor) {
		this.fringeColor = fringeColor;
	}

	public void setCoreColor(Color coreColor) {
		this.coreColor = coreColor;
	}

	public void setGlowColor(Color glowColor) {
		this.glowColor = glowColor;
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

	public void setTextureType(BeamTexture textureType) {
		this.textureType = textureType;
	}

	public void setFringeTex(String fringeTex) {
		this.fringeTex = fringeTex;
	}

	public void setCoreTex(String coreTex) {
		this.coreTex = coreTex;
	}

	public void setHitGlowRadius(float hitGlowRadius) {
		this.hitGlowRadius = hitGlowRadius;
	}

	public void setTextureScrollSpeed(float textureScrollSpeed) {
		this.textureScrollSpeed = textureScrollSpeed;
	}

	public void setPixelsPerTexel(float pixelsPerTexel) {
		this.pixelsPerTexel = pixelsPerTexel;
	}

	public void setBulletSpriteName(String bulletSpriteName) {
		this.bulletSpriteName = bulletSpriteName;
	}

	/**
	 * This value is what getMoveSpeed returns for every ship and weapon.
	 */
	public void setMoveSpeed(float moveSpeed) {
		this.moveSpeed = moveSpeed;
	}

	public void setMaxHealth(float maxHealth) {
		this.maxHealth = maxHealth;
	}

	public void setMaxRange(float maxRange) {
		this.maxRange = maxRange;
	}
}
