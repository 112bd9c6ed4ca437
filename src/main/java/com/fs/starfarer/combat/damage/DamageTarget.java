package com.fs.starfarer.combat.damage;

import org.lwjgl.util.vector.Vector2f;

import com.fs.starfarer.combat.CombatDamage;
import com.fs.starfarer.combat.entities.ship.ApplyDamageResultImpl;

/**
 * Something in combat that projectiles hit and damage.
 */
public interface DamageTarget {

	Vector2f getLocation();

	float getCollisionRadius();

	int getOwner();

	boolean isAlive();

	/** Applies a hit at a point; what it did to shield, armor and hull. */
	ApplyDamageResultImpl applyDamage(Vector2f point, CombatDamage.Info damage, Object source);
}
