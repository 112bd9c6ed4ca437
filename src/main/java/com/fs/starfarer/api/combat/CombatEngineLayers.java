package com.fs.starfarer.api.combat;

/**
 * The layers combat draws in, from the bottom up.
 */
public enum CombatEngineLayers {
	/** Under the ships: battle objectives. */
	BELOW_SHIPS_LAYER,
	/** Over the ships: missiles and beams. */
	ABOVE_SHIPS_LAYER,
	/** Over everything on the field, under the HUD: billboards. */
	JUST_BELOW_WIDGETS,
}
