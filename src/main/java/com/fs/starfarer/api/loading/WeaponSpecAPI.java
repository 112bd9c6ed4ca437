/*
 * The read-only view of a weapon spec that plugins receive, exposing only its id.
 */
package com.fs.starfarer.api.loading;

/**
 * A weapon's spec, as plugins see it.
 */
public interface WeaponSpecAPI {
	String getWeaponId();
}
