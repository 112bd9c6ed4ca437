package com.fs.starfarer.api.combat;

/**
 * A ship's system (or its travel drive), as damage, repair and the AI ask after it.
 */
public interface ShipSystemAPI {
	boolean isOn();
	boolean isActive();
	float getCooldownRemaining();
	boolean usesAmmo();
	int getAmmo();
	ShipSystemSpecAPI getSpec();
}
