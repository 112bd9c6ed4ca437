package com.fs.starfarer.combat.entity;

import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEntityAPI;

/**
 * A ship or missile on the combat field, as the engine and the AI see it.
 */
public interface CombatEntity extends CombatEntityAPI {
	/** Whether the engine has taken it off the field. */
	boolean wasRemoved();

	/** What it is to collisions and target searches: SHIP, FIGHTER, MISSILE_NO_FF, ... */
	CollisionClass getCollisionClass();
}
