package com.fs.starfarer.api.combat;

/**
 * A ship's system (or its travel drive), as far as damage and repair ask after it.
 */
public interface ShipSystemAPI {
	boolean isOn();
	boolean isActive();
}
