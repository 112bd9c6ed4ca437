/*
 * Interface for a mounted weapon as the AI reads it: id, size, type and spec, aim and firing
 * state, cooldown, flux cost, ammo, the derived stats, and hint flags that shape missile
 * behaviour.
 */
package com.fs.starfarer.api.combat;

import com.fs.starfarer.api.loading.WeaponSpecAPI;

public interface WeaponAPI {

	public static enum WeaponType {
		BALLISTIC,
		ENERGY,
		MISSILE,
	}

	public static enum WeaponSize {
		SMALL,
		MEDIUM,
		LARGE,
	}

	/**
	 * hasAIHint tests whether a weapon carries one of these hints.
	 */
	public static enum AIHints {
		PD,
		STRIKE,
		/** Missiles retarget the fighter nearest them when the ship has no target. */
		ANTI_FTR,
		/** Missiles fly straight at the target, without a course offset. */
		DIRECT_AIM,
		/** Missiles spread across the target's width. */
		MISSILE_SPREAD,
	}

	/** The figures the weapon loader derives from weapon_data.csv. */
	public static interface DerivedWeaponStatsAPI {
		float getDps();

		/**
		 * The damage of a single shot; getDps gives the rate over time.
		 */
		float getDamagePerShot();

		float getFluxPerSecond();

		/** The damage of one burst; -1 for a weapon that fires no bursts. */
		float getBurstDamage();

		/** The flux each point of damage costs. */
		float getFluxPerDam();
	}

	String getId();

	WeaponSize getSize();

	WeaponType getType();

	/** The longest distance its shots reach. */
	float getRange();

	/** Whether it was told to fire this frame. */
	boolean isFiring();

	/** The way it faces in the world, in degrees. */
	float getCurrAngle();

	boolean isDisabled();

	WeaponSpecAPI getSpec();

	boolean hasAIHint(AIHints hint);

	/** Seconds until it may fire again; 0 when ready. */
	float getCooldownRemaining();

	/** The flux one shot costs. */
	float getFluxCostToFire();

	/** Whether it is only for show (it never fires); none here is. */
	default boolean isDecorative() {
		return false;
	}

	/** Whether it is firing a burst now. */
	boolean isInBurst();

	/**
	 * These ammo figures match AmmoTrackerAPI's: the current count, the capacity and the reload
	 * rate.
	 */
	int getAmmo();

	int getMaxAmmo();

	float getAmmoPerSecond();

	DerivedWeaponStatsAPI getDerivedStats();
}
