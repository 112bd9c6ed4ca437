/*
 * Declares what a hittable combat entity offers: whether it still lives, and applyDamage, which
 * takes a hit at a point with its source and reports the effect on shield, armor and hull.
 */
package com.fs.starfarer.combat.damage;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;
import com.fs.starfarer.combat.entity.CombatEntity;

/**
 * Something in combat that projectiles, missiles and beams hit and damage.
 */
public interface DamageTarget extends CombatEntity {

	boolean isAlive();

	/** Applies a hit at a point; what it did to shield, armor and hull. */
	ApplyDamageResultImpl applyDamage(Vector2f point, CombatDamage.Info damage, Object source);
}
