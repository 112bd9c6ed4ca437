package com.fs.starfarer.api.impl.combat;

import com.fs.starfarer.api.combat.BattleObjectiveEffect;

/**
 * The effect named by the objectives in battle_objectives.json; created by class name.
 */
public class BaseBattleObjectiveEffect implements BattleObjectiveEffect {
}
