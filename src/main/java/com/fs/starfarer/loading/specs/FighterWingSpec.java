/*
 * Holds a wing's formation type and fighter count. Both are fixed at construction without checks,
 * so a zero or negative count is kept as given.
 */
package com.fs.starfarer.loading.specs;

import com.fs.starfarer.combat.ai.FighterWingFormation;

/**
 * A fighter wing: how many craft it has and how they fly.
 */
public class FighterWingSpec {

	private final FighterWingFormation.Type formation;
	private final int numFighters;

	public FighterWingSpec(FighterWingFormation.Type formation, int numFighters) {
		this.formation = formation;
		this.numFighters = numFighters;
	}

	public FighterWingFormation.Type getFormation() {
		return formation;
	}

	public int getNumFighters() {
		return numFighters;
	}
}
