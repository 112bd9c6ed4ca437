package com.fs.starfarer.api.combat;

/**
 * A ship's shield, as the AI asks after it.
 */
public interface ShieldAPI {

	/** A hull's defense: none, a shield (front or omni) or a phase cloak. */
	public static enum ShieldType {
		NONE,
		FRONT,
		OMNI,
		PHASE,
	}
}
