/*
 * Interface for per-objective hooks; BaseBattleObjectiveEffect keeps the objective from init and
 * adds up time in advance.
 */
package com.fs.starfarer.api.combat;

/**
 * What a battle objective does for the side that holds it. Each objective gets its own instance:
 * init when the objective is placed, advance each frame while a side holds it.
 */
public interface BattleObjectiveEffect {
	void init(BattleObjectiveAPI objective);
	void advance(float amount);
}
