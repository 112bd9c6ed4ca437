/*
 * Interface holding only the ShieldType enumeration: no shield, or an omni shield.
 */
package com.fs.starfarer.api.combat;

/**
 * A ship's shield, as the AI asks after it.
 */
public interface ShieldAPI {

	/** A hull's defense: none, or a shield that turns to where its ship aims. */
	public static enum ShieldType {
		NONE,
		OMNI,
	}
}
