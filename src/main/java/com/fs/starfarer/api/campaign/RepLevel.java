/*
 * Standings are ordered by ordinal, so the comparisons below follow declaration order.
 */
package com.fs.starfarer.api.campaign;

/**
 * How one faction stands with another, from the worst to the best.
 */
public enum RepLevel {
	VENGEFUL,
	HOSTILE,
	INHOSPITABLE,
	SUSPICIOUS,
	NEUTRAL,
	FAVORABLE,
	WELCOMING,
	FRIENDLY,
	COOPERATIVE;

	/**
	 * True when this is no better than other: HOSTILE.isAtBest(NEUTRAL) compares 1 <= 4, so it is
	 * true.
	 */
	public boolean isAtBest(RepLevel other) {
		return ordinal() <= other.ordinal();
	}

	public boolean isAtWorst(RepLevel other) {
		return ordinal() >= other.ordinal();
	}
}
