package com.fs.starfarer.api.combat;

/**
 * The layers combat draws in, from the bottom up.
 */
public enum CombatEngineLayers {
	/** Over the ships: missiles and beams. */
	ABOVE_SHIPS_LAYER,
}
