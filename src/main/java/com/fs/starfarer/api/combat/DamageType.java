/*
 * Enumeration of damage types: kinetic, high explosive, fragmentation, energy and other.
 */
package com.fs.starfarer.api.combat;

public enum DamageType {
	KINETIC,
	HIGH_EXPLOSIVE,
	FRAGMENTATION,
	ENERGY,
	OTHER,
}
