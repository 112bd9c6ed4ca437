/*
 * Interface that gives pending damage's amount, its type, and whether it is marked as dps.
 */
package com.fs.starfarer.api.combat;

/**
 * Damage on its way to a target, as plugins see it.
 */
public interface DamageAPI {
	float getDamage();
	DamageType getType();
	boolean isDps();
}
