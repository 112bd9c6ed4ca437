/*
 * Gives neutral answers to every projectile and beam query, so a subclass need only override the
 * ones its kind uses. The defaults are speed 0, burst 1, null beam textures and effect, and zero
 * glow and chargedown values. Callers must therefore accept null from the beam getters.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.api.combat.BeamEffectPlugin;
import com.fs.starfarer.renderers.BeamRenderer.BeamTexture;

/**
 * A weapon a ship carries into combat, whatever it fires: what the weapon on its slot, its
 * missiles and its beam ask of the spec. A projectile weapon has no beam and a beam no
 * projectiles; each kind overrides what it has.
 */
public class WeaponSpec extends BaseWeaponSpec {

	public WeaponSpec(String weaponId) {
		super(weaponId);
	}

	/** How fast its shots fly, for leading targets; 0 for a beam, which reaches at once. */
	public float getProjectileSpeed() {
		return 0f;
	}

	/**
	 * One shot per firing unless a subclass overrides it.
	 */
	public int getBurstSize() {
		return 1;
	}

	public BeamTexture getTextureType() {
		return null;
	}

	public String getFringeTex() {
		return null;
	}

	public String getCoreTex() {
		return null;
	}

	public BeamEffectPlugin getBeamEffect() {
		return null;
	}

	public float getChargedownTime() {
		return 0f;
	}

	public float getHitGlowRadius() {
		return 0f;
	}

	public float getHitGlowBrightenDuration() {
		return 0f;
	}

	public boolean isUseGlowColorForHitGlow() {
		return false;
	}
}
