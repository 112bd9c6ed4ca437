package com.fs.starfarer.api.combat;

/**
 * What a battle objective does for the side that holds it. Each objective gets its own instance.
 */
public interface BattleObjectiveEffect {
}
