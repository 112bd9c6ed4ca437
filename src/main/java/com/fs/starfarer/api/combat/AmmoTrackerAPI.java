/*
 * Interface for reading and setting a weapon's ammo count, and for its reload rate, batch size and
 * progress toward the next batch.
 */
package com.fs.starfarer.api.combat;

/**
 * A weapon's ammo: what it holds, its maximum, and how fast it reloads in batches.
 */
public interface AmmoTrackerAPI {
	int getAmmo();
	int getMaxAmmo();
	void setAmmo(int ammo);
	boolean usesAmmo();
	float getAmmoPerSecond();
	float getReloadProgress();
	float getReloadSize();
}
