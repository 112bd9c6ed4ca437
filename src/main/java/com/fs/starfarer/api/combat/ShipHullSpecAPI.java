/*
 * Interface holding only the ShipTypeHints enumeration, the hull spec's hints to the AI.
 */
package com.fs.starfarer.api.combat;

/**
 * A hull, as the AI asks after it.
 */
public interface ShipHullSpecAPI {

	/** Hints in a hull's spec about how the AI should use it. */
	public static enum ShipTypeHints {
		COMBAT,
		NO_AUTO_ESCORT,
	}
}
