/*
 * Interface for a ship system's on and active state, its remaining cooldown, its charges when it
 * uses ammo, and its spec. SystemState names the phases of its cycle.
 */
package com.fs.starfarer.api.combat;

/**
 * A ship's system (or its travel drive), as damage, repair and the AI ask after it.
 */
public interface ShipSystemAPI {

	/** Where the system is in its cycle: idle, charging up, active, charging down, cooling down. */
	public static enum SystemState {
		IDLE,
		IN,
		ACTIVE,
		OUT,
		COOLDOWN
	}

	boolean isOn();
	boolean isActive();
	float getCooldownRemaining();
	boolean usesAmmo();
	int getAmmo();
	ShipSystemSpecAPI getSpec();
}
