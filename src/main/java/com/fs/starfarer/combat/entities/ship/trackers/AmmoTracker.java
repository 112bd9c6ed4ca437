/*
 * Tracks a weapon's ammo count and refills it over time in batches of reloadSize. An ammo value of
 * Integer.MAX_VALUE means unlimited ammo: usesAmmo tests for it, and setAmmo, resetAmmo and
 * deductOneAmmo then leave the count alone. advance adds elapsed time to reloadTimer and adds a
 * batch each time secondsPerReload passes. secondsPerReload is reloadSize / ammoPerSecond,
 * recomputed whenever either value changes.
 */
package com.fs.starfarer.combat.entities.ship.trackers;

import com.fs.starfarer.api.combat.AmmoTrackerAPI;

public class AmmoTracker implements AmmoTrackerAPI {

	private int ammo = Integer.MAX_VALUE;

	private int maxAmmo = Integer.MAX_VALUE;
	private float ammoPerSecond = 0f;

	private float secondsPerReload = 1f;
	private float reloadTimer = 0f;
	
	private float reloadSize;
	
	public AmmoTracker(int maxAmmo, float ammoPerSecond, float reloadSize) {
		this.ammo = maxAmmo;
		this.maxAmmo = maxAmmo;
		this.ammoPerSecond = ammoPerSecond;
		
		this.reloadSize = reloadSize;
		if (ammoPerSecond > 0) {
			// Example: reloadSize 3 at 0.5 ammo per second gives one batch every 6 seconds.
			secondsPerReload = reloadSize / ammoPerSecond;
		}
	}
	
	
	public void setAmmoPerSecond(float ammoPerSecond) {
		if (ammoPerSecond > 0) {
			secondsPerReload = reloadSize / ammoPerSecond;
		} else {
			secondsPerReload = 1f;
		}
		this.ammoPerSecond = ammoPerSecond;
	}

	
	public void advance(float amount) {
		// Resetting the timer here drops any partial progress, so after firing from full the first
		// batch needs a full secondsPerReload.
		if (!usesAmmo() || ammo >= maxAmmo || ammoPerSecond <= 0) {
			reloadTimer = 0;
			return;
		}
		
		if (ammo < maxAmmo) {
			reloadTimer += amount;
			// The loop covers a large step that spans several batches: with 2 seconds per reload
			// and the timer at 4.5, two batches are added and 0.5 remains. The strict > means a
			// timer exactly at the threshold waits one more call.
			while (reloadTimer > secondsPerReload && ammo < maxAmmo) {
				reloadTimer -= secondsPerReload;
				// The compound assignment truncates the float sum to int, so 5 + 2.5 gives 7.
				ammo += reloadSize;
				if (ammo > maxAmmo) ammo = maxAmmo;
			}			
		}		
	}
	
	
	public float getReloadProgress() {
		if (ammoPerSecond <= 0) return 0;
		return Math.min(1f, reloadTimer / secondsPerReload);
	}
	public void setReloadProgress(float frac) {
		if (secondsPerReload <= 0) return;
		reloadTimer = frac * secondsPerReload;
	}
	
	public void setAmmo(int ammo) {
		if (!usesAmmo()) return;
		this.ammo = ammo;
	}

	public boolean usesAmmo() {
		return ammo != Integer.MAX_VALUE;
	}
	
	public void addOneAmmo() {
		++ammo;
	}
	
	/**
	 * Won't do anything if ammo is set to INFINITY.
	 * Returns false if there was no ammo available for the shot, true otherwise.
	 * @return boolean
	 */
	public boolean deductOneAmmo() {
		if (!usesAmmo()) return true;
		if (ammo < 1) return false;
		--ammo;
		return true;
	}


	public int getAmmo() {
		return ammo;
	}


	public float getAmmoPerSecond() {
		return ammoPerSecond;
	}


	public int getMaxAmmo() {
		return maxAmmo;
	}


	public void resetAmmo() {
		if (usesAmmo()) {
			ammo = maxAmmo;
		}
	}


	public void setMaxAmmo(int maxAmmo) {
		this.maxAmmo = maxAmmo;
		// Lowering the cap also clamps the current count down to it.
		if (ammo > maxAmmo) ammo = maxAmmo;
	}


	public float getReloadSize() {
		return reloadSize;
	}


	public void setReloadSize(float reloadSize) {
		this.reloadSize = reloadSize;
		setAmmoPerSecond(ammoPerSecond);
	}
	
}
