/*
 * Interface that reports one damage application split by layer: shields, including any excess past
 * their maximum, armor in total and in the primary cell, hull, and EMP.
 */
package com.fs.starfarer.api.combat.listeners;

import com.fs.starfarer.api.combat.DamageType;

/**
 * What one application of damage did: to the shield, the armor and the hull.
 */
public interface ApplyDamageResultAPI {
	DamageType getType();
	float getDamageToHull();
	float getTotalDamageToArmor();
	float getDamageToPrimaryArmorCell();
	float getDamageToShields();
	float getOverMaxDamageToShields();
	float getEmpDamage();
	boolean isDps();
}
