/*
 * The ways a weapon's projectiles can be spawned; only the two ballistic kinds are defined.
 */
package com.fs.starfarer.api.loading;

public enum ProjectileSpawnType {
	BALLISTIC,
	BALLISTIC_AS_BEAM,
}
