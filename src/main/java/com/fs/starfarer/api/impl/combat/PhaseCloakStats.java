package com.fs.starfarer.api.impl.combat;

/**
 * The phase cloak's numbers as its AI reckons with them: hard flux slows a phased ship, from full
 * speed with none down to MIN_SPEED_MULT at BASE_FLUX_LEVEL_FOR_MIN_SPEED (a ship's
 * "phase_cloak_flux_level_for_min_speed_mod" changes that level).
 */
public class PhaseCloakStats {

	public static final boolean FLUX_LEVEL_AFFECTS_SPEED = true;
	public static final float BASE_FLUX_LEVEL_FOR_MIN_SPEED = 0.5f;
	public static final float MIN_SPEED_MULT = 0.5f;
}
